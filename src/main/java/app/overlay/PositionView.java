/*
 * Draws a background image stretched over the whole view, with a vertical white line at a fraction
 * of the width. setPosition stores the fraction and invalidates, so onDraw repaints; for example,
 * 0.25 in a 400 px-wide view puts the line at x=100.
 */
package app.overlay;

import app.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PositionView extends View
{
    private Context context;
    private Paint paint;
    private Bitmap bitmap;
    private float position;

    public PositionView(Context context)
    {
        this(context, null);
    }

    public PositionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        setFocusable(true);
        setFocusableInTouchMode(true);

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        // Decoded once here and scaled to the current view size on every draw.
        bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.space_filler);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);

        paint.setColor(Color.WHITE);
        // Color and stroke are set on the same paint used for the bitmap, so they affect only the
        // line drawn after it.
        paint.setStrokeWidth(3);
        float pos = position * getWidth();
        canvas.drawLine(pos, 0, pos, getHeight(), paint);
    }

    public void setPosition(float position)
    {
        this.position = position;
        this.invalidate();
    }
}
