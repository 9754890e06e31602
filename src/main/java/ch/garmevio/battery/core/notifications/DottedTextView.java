/*
 * A TextView that draws a dashed underline, in the text color, under each laid-out line of its
 * text. On touch it fills its background with the highlight color while the finger is inside, and
 * fires the click only on release inside the view.
 */
package ch.garmevio.battery.core.notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import ch.garmevio.common.tools.Tools;

public class DottedTextView extends TextView {

    /**
     * Reused across draws, so onDraw allocates no paint or rect.
     */
    private Paint dashPaint;
    private Rect textBounds;

    public DottedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        dashPaint.setTextSize(getTextSize());
        dashPaint.setColor(getCurrentTextColor());
        // Example: 40 px text gives stroke 4 with dashes and gaps of 8 each, since dashGap is used
        // for both entries.
        float dashLength = getTextSize() / 10f;
        float dashGap = 2 * dashLength;
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashGap, dashGap}, 0));
        dashPaint.setStrokeWidth(dashLength);

        int lineCount = getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // Returns the line's baseline; null skips filling a bounds rect.
            int baseline = getLineBounds(i, null);
            String text = getText()
                    .toString()
                    .substring(
                            getLayout().getLineStart(i),
                            getLayout().getLineEnd(i)
                    );
            dashPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Example: 40 px text puts the dashes 10 px below the baseline.
            float lineY = baseline + getTextSize() / 4;
            Path path = new Path();
            path.moveTo(0, lineY);
            // Starts at x 0 and runs 5% past the measured right edge of the line's text; a right
            // edge of 200 ends at 210.
            path.lineTo(textBounds.right * 1.05f, lineY);
            canvas.drawPath(path, dashPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views consume every touch without feedback or click.
        if (!isEnabled())
        {
            return true;
        }

        final int highlightColor = getHighlightColor();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(highlightColor);
                return true;
            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.TRANSPARENT);
                if (Tools.isEventInView(event, this)) {
                    callOnClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                final boolean inView = Tools.isEventInView(event, this);
                setBackgroundColor( inView ? highlightColor : Color.TRANSPARENT );
                return true;
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }

        // Other actions are left unhandled.
        return false;
    }
}
