/*
 * A touch colour field. A touch is clamped to the view and stored as a relative selector position,
 * and colorAt turns that position into the colour reported to the listener. The field bitmap is
 * built lazily in onDraw from the same colorAt. It is dropped whenever the size or the
 * lighter-colour option changes, so the drawn field and the picked colour follow one mapping.
 */
package ch.garmevio.common.heavy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field: the hue runs from left to right, and from top to bottom the colour goes from
 * white through the full colour to dark. The selector position is kept in 0..1 on both axes.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap field;
    /**
     * Relative coordinates, 0..1 on each axis, scaled to pixels only when drawing.
     */
    private PointF selector = new PointF(0, 0);
    private int color = Color.WHITE;
    private boolean forceLighterColor = true;
    private OnColorChangedListener listener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * With lighter colours forced, the bottom of the field stops at half brightness, so a battery
     * tinted with the colour stays visible.
     */
    public void setForceLighterColor(boolean force) {
        forceLighterColor = force;
        // Dropping the cached field makes the next onDraw rebuild it with the new brightness
        // range.
        field = null;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public PointF getSelectorPosition() {
        // Returns a copy, so changing the returned point cannot move the selector without a
        // redraw.
        return new PointF(selector.x, selector.y);
    }

    public void setSelectorPosition(PointF position) {
        selector = new PointF(position.x, position.y);
        invalidate();
    }

    /**
     * Colour under the relative position x, y.
     */
    public int colorAt(float x, float y) {
        float[] hsv = new float[3];
        // Capping x keeps the hue below 360, the top of HSVToColor's range; x 0.5 gives hue 180.
        hsv[0] = Math.min(x, 0.999f) * 360f;
        if (y < 0.5f) {
            // In the top half, saturation grows from 0 (white) to 1; y 0.25 gives saturation 0.5
            // at full brightness.
            hsv[1] = y * 2f;
            hsv[2] = 1f;
        } else {
            hsv[1] = 1f;
            // In the bottom half, y 1.0 gives brightness 0, or 0.5 with lighter colours forced; y
            // 0.75 gives 0.5, or 0.75 when forced.
            hsv[2] = 1f - (y - 0.5f) * 2f * (forceLighterColor ? 0.5f : 1f);
        }
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The cached field fits the old size; onDraw rebuilds it at the new one.
        field = null;
    }

    private Bitmap buildField(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Makes one colorAt call per pixel, written with a single setPixels; a 200 by 100 view
        // needs 20,000 calls on each rebuild.
        int[] pixels = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                pixels[j * w + i] = colorAt((float) i / w, (float) j / h);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Skips drawing before layout, because createBitmap rejects a zero width or height.
        if (w <= 0 || h <= 0) return;
        if (field == null) field = buildField(w, h);
        // A disabled picker is drawn faded.
        paint.setAlpha(isEnabled() ? 255 : 60);
        canvas.drawBitmap(field, 0, 0, paint);
        paint.setAlpha(255);

        float cx = selector.x * w;
        float cy = selector.y * h;
        // The radius is a twentieth of the shorter side but at least 6 px; a 400 by 200 view gives
        // 10.
        float r = Math.max(6f, Math.min(w, h) / 20f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r, paint);
        // A dark grey ring keeps the selector visible where its fill matches the field below it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 3f);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event pass on when the picker is disabled or not laid out.
        if (!isEnabled() || getWidth() <= 0 || getHeight() <= 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Positions outside the view clamp to the edge; x -20 on a 200 px view gives 0.
                float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                float y = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                selector = new PointF(x, y);
                color = colorAt(x, y);
                invalidate();
                // Fires on down, on every move and on up, so one drag makes many calls.
                if (listener != null) listener.onColorChanged(color);
                return true;
        }
        return false;
    }
}
