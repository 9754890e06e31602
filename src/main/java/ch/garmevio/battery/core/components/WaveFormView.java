/*
 * Draws a waveform bitmap stretched over the whole view, with a white vertical marker line at a
 * fractional horizontal position. The constructor decodes the bitmap once, and every draw reuses
 * it. setPosition stores the fraction and invalidates the view, so onDraw repaints the marker at
 * the new place.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ch.garmevio.battery.core.R;

public class WaveFormView extends View {

    private Paint mPaint;
    private Bitmap mWaveForm;
    private float mPosition;
    private Context mContext;

    public WaveFormView(Context context) {
        this(context, null);
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mWaveForm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.waveform);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The null source rect draws the whole bitmap scaled into the view bounds, so the image
        // stretches to the view's aspect ratio.
        canvas.drawBitmap(mWaveForm, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
        // mPosition is a fraction of the width: 0.25 on a 400 px wide view puts the line at x =
        // 100, and values outside 0..1 fall outside the view.
        float x = mPosition * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), mPaint);
    }

    public void setPosition(float x) {
        this.mPosition = x;
        this.invalidate();
    }
}
