/*
 * Runs a live wallpaper whose engines draw a battery bitmap scaled onto the surface and overlay a
 * percentage label. Battery events arrive through onEvent and are stored on the service. update
 * then rebuilds the bitmap only when the level or temperature changed, and redraws only when the
 * last drawn frame differs. Preview engines ignore the real battery and show the static level that
 * touches change through setLevel. Each engine adds itself to the shared static map, the
 * preferences listener, BatteryActivity and a local broadcast receiver in onCreate, and removes
 * itself from all of them in onDestroy.
 */
package ch.garmevio.battery.core.wallpaper;

import battery.BatteryEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.battery.ui.StatusBarHeightStore;

import app.home.BatteryActivity;

import base.AppContext;

import ch.garmevio.common.tools.Tools;

import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

public class BatteryWallpaperService extends WallpaperService {
    /**
     * Maps a byte key to an engine: 101 for the wallpaper and -101 for a preview. Only the newest
     * engine of each kind is reachable, since a put under the same key replaces the older entry.
     */
    private static Map engines = new Hashtable(2);
    /**
     * Latest battery event received by any engine; each engine copies it into its own state when
     * it rebuilds.
     */
    private BatteryEvent state;
    /**
     * Level shown by preview engines, kept within 0..1 by setLevel, starting at 75%.
     */
    private static float level = 0.75F;
    /**
     * Only the sign changes: positive after the preview level rose, negative after it fell.
     */
    private static float step = 0.01F;

    public static float getLevel()
    {
        return level;
    }

    /**
     * The level is clamped to 0..1 and applied only when its rounded percent changes, so small
     * moves cause no redraw. For example, going from 0.75 to 0.754 rounds to 75 both times and
     * nothing happens, while 0.756 rounds to 76 and refreshes the preview.
     */
    public static void setLevel(Context context, float newLevel)
    {
        float newLevelValue = (float) Tools.clampDouble(newLevel, 0.0D, 1.0D);
        float oldLevel = level;
        int currentPercent = Math.round(oldLevel * 100.0F);
        int newPercent = Math.round(newLevelValue * 100.0F);

        if (currentPercent != newPercent)
        {
            level = newLevelValue;
            step = newLevelValue > oldLevel ? Math.abs(step) : -Math.abs(step);
            // Preview engines are registered under the key -101
            WallpaperEngine previewEngine = (WallpaperEngine) engines.get(Byte.valueOf((byte) -101));

            // With no preview open nothing is redrawn, but the new level stays stored for the next
            // preview.
            if (previewEngine != null)
            {
                previewEngine.refresh();
            }
        }
    }

    public Engine onCreateEngine()
    {
        WallpaperEngine engine = new WallpaperEngine();

        return engine;
    }

    /**
     * Static accessors that let engines read and write the outer service's shared event.
     */
    static BatteryEvent getState(BatteryWallpaperService board)
    {
        return board.state;
    }

    static void setState(BatteryWallpaperService board, BatteryEvent state)
    {
        board.state = state;
    }

    static Map getEngines()
    {
        return engines;
    }

    /**
     * Holds the engine only weakly, so a queued message doesn't keep it reachable. A message
     * refreshes the engine only if it still exists and is a preview.
     */
    private static class EngineHandler extends Handler
    {
        private WeakReference engine;

        EngineHandler(WallpaperEngine engine)
        {
            this.engine = new WeakReference(engine);
        }

        public void handleMessage(Message msg)
        {
            WallpaperEngine realEngine = (WallpaperEngine) this.engine.get();

            if ((realEngine != null) && (realEngine.isPreview()))
            {
                realEngine.refresh();
            }
        }
    }

    protected class WallpaperEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        /**
         * Event the current bitmap was built from, compared with the service's latest event to
         * decide on a rebuild.
         */
        private BatteryEvent state;
        /**
         * Event in effect when the last frame was drawn; update skips drawing when it matches
         * state.
         */
        private BatteryEvent drawnState;
        /**
         * Status bar height; drawing starts below this strip.
         */
        private int topOffset;
        private int width;
        private int height;
        /**
         * Launcher scroll position in 0..1, used to pan across the double-width bitmap.
         */
        private float offset;
        private WallpaperPrefs settings;
        private WallpaperDrawer renderer;
        private Bitmap bitmap;
        private Paint paint;
        /**
         * Any "color_scheme_changed" local broadcast rebuilds and redraws this engine.
         */
        private BroadcastReceiver colorSchemeReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                refresh();
            }
        };
        private EngineHandler handler = new EngineHandler(this);
        private byte engineKey;

        public WallpaperEngine()
        {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            renderer = new WallpaperDrawer();
        }

        private void drawFrame(Canvas canvas)
        {
            // Recorded before drawing, so update can tell later that this state is already on
            // screen.
            drawnState = state;
            drawBackground(canvas);
            drawPercent(canvas);
        }

        private void drawBackground(Canvas canvas)
        {
            canvas.drawColor(Color.BLACK);

            if (bitmap != null)
            {
                // The bitmap is twice the surface width, so the full 0..1 scroll moves the source
                // window by half the bitmap. For example, a 1080 surface gives a 2160 bitmap, and
                // offset 1 starts the window at 1080 and ends it at 2160.
                int xOffset = (int) (bitmap.getWidth() * (offset * 0.5F));
                // Source sizes are in bitmap pixels, which are 1/scale of surface pixels, so a
                // half-size preview bitmap is stretched back to fill the area below the status
                // bar.
                Rect source = new Rect(xOffset, 0, xOffset + width / getScale(), height / getScale());
                Rect target = new Rect(0, topOffset, width, topOffset + height);
                canvas.drawBitmap(bitmap, source, target, paint);
            }
        }

        private void drawPercent(Canvas canvas)
        {
            WallpaperPrefs settings = WallpaperPrefs.getInstance(BatteryWallpaperService.this);
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setFilterBitmap(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(180);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
            boolean drawPercent = false;
            float percentAmount = 0.0F;
            float textSize = 0.0F;

            // mPercentage 1 makes the label a tenth of the canvas height, 2 a fifth; any other
            // value draws no label.
            if (settings.mPercentage == 1)
            {
                drawPercent = true;
                textSize = canvas.getHeight() / 10;
            }
            else if (settings.mPercentage == 2)
            {
                drawPercent = true;
                textSize = canvas.getHeight() / 5;
            }

            if (isPreview())
            {
                percentAmount = BatteryWallpaperService.getLevel();
            }
            else if (BatteryWallpaperService.getState(BatteryWallpaperService.this) != null)
            {
                percentAmount = BatteryWallpaperService.getState(BatteryWallpaperService.this).getLevel();
            }

            // Y of the fill line runs from the top of the area below the status bar at full to the
            // canvas bottom at empty. For example, a 2000 canvas with topOffset 100 at level 0.75
            // gives 1900 * 0.25 + 100 = 575.
            float lineY = (canvas.getHeight() - topOffset) * (1.0F - percentAmount) + topOffset;

            if (drawPercent)
            {
                textPaint.setTextSize(textSize);
                float textY;

                // Below half, the label sits just above the line, otherwise just below it, so it
                // always lands on the larger side of the line.
                if (percentAmount < 0.5F)
                {
                    textY = lineY - textSize / 10.0F;
                }
                else
                {
                    textY = lineY + textSize;
                }

                String percentText = Math.round(percentAmount * 100.0F) + "%";
                canvas.drawText(percentText, canvas.getWidth() / 2, textY, textPaint);
            }
        }

        /**
         * Previews render at half resolution and are stretched up when drawn.
         */
        private int getScale()
        {
            return isPreview() ? 2 : 1;
        }

        private void loadSettings()
        {
            settings = WallpaperPrefs.getInstance(BatteryWallpaperService.this);
        }

        private void drawToSurface()
        {
            // Hidden wallpapers skip drawing, but previews draw regardless. A missing or invalid
            // surface also skips.
            if ((!isVisible()) && (!isPreview())) return;

            SurfaceHolder surfaceHolder = getSurfaceHolder();

            if (surfaceHolder == null) return;
            if (surfaceHolder.getSurface() == null) return;
            if (!surfaceHolder.getSurface().isValid()) return;

            Canvas canvas = null;

            try
            {
                canvas = surfaceHolder.lockCanvas();

                if ((canvas != null) && (bitmap != null))
                {
                    drawFrame(canvas);
                }
            }
            finally
            {
                // Any exception from posting is printed rather than thrown, so one failed frame
                // doesn't stop the engine.
                try
                {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        private void update()
        {
            // A rebuild happens when there is no bitmap, no event has been used yet, or the
            // service's newest event differs in level or temperature.
            if ((bitmap == null) || (state == null) ||
                    (!BatteryEvent.isSameLevel(state.getLevel(), BatteryWallpaperService.getState(BatteryWallpaperService.this).getLevel())) ||
                    (state.getTemperature() != BatteryWallpaperService.getState(BatteryWallpaperService.this).getTemperature()))
            {
                rebuildBitmap();
            }

            // After the check above, state equals the newest event, so drawing is skipped only
            // when the frame already on screen shows that level and temperature.
            if ((drawnState != null) &&
                    (BatteryEvent.isSameLevel(drawnState.getLevel(), state.getLevel()) &&
                            (drawnState.getTemperature() == state.getTemperature()))) return;

            drawToSurface();
        }

        /**
         * Takes the service's latest event as this engine's state and builds a bitmap twice the
         * surface width, divided by the scale. For example, a 1080 by 2000 area gives 2160 by
         * 2000, or 1080 by 1000 in a preview. Previews use the static touch-driven level, and a
         * missing event means level 0.
         */
        private void rebuildBitmap()
        {
            state = BatteryWallpaperService.getState(BatteryWallpaperService.this);
            float fillLevel = BatteryWallpaperService.getState(BatteryWallpaperService.this) != null
                    ? BatteryWallpaperService.getState(BatteryWallpaperService.this).getLevel()
                    : 0.0F;
            int scale = getScale();
            float level = isPreview() ? BatteryWallpaperService.getLevel() : fillLevel;
            bitmap = renderer.drawBitmap(BatteryWallpaperService.this, settings, level, width * 2 / scale,
                    height / scale, scale);
        }

        /**
         * Unconditional rebuild and redraw, used after changes to settings, colors, size or the
         * preview level.
         */
        public void refresh()
        {
            rebuildBitmap();
            drawToSurface();
        }

        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // The key depends on isPreview, so a preview never replaces the wallpaper's own map
            // entry.
            engineKey = 101;

            if (isPreview())
            {
                engineKey = -101;
            }

            BatteryWallpaperService.getEngines().put(engineKey, this);
            WallpaperPrefs.registerOnSharedPreferenceChangeListener(BatteryWallpaperService.this, this);
            loadSettings();
            BatteryActivity.register(this);
            LocalBroadcastManager.getInstance(
                    AppContext.getContext()).registerReceiver(colorSchemeReceiver, new IntentFilter("color_scheme_changed"));
            // Only previews receive touches, which onTouchEvent turns into a level.
            setTouchEventsEnabled(isPreview());
        }

        public void onDestroy()
        {
            WallpaperPrefs.unregisterOnSharedPreferenceChangeListener(BatteryWallpaperService.this, this);
            BatteryActivity.unregister(this);
            LocalBroadcastManager.getInstance(
                    AppContext.getContext()).unregisterReceiver(colorSchemeReceiver);
            // Removes the entry only while it still points to this engine, so an older engine
            // doesn't drop a newer one registered under the same key.
            if (BatteryWallpaperService.getEngines().get(Byte.valueOf(engineKey)) == this)
            {
                BatteryWallpaperService.getEngines().remove(Byte.valueOf(engineKey));
            }
            super.onDestroy();
        }

        @Subscribe
        public void onEvent(BatteryEvent state)
        {
            // The event is stored on the service, where every engine can read it, before this
            // engine decides whether to rebuild and draw.
            BatteryWallpaperService.setState(BatteryWallpaperService.this, state);
            update();
        }

        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
        {
            // Scrolling only pans the existing bitmap; nothing is rebuilt.
            offset = xOffset;
            drawToSurface();
        }

        public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
        {
            loadSettings();
            refresh();
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            this.width = width;
            // Reserves the status bar strip at the top. For example, a 2400 surface with a 100
            // status bar gives height 2300 and topOffset 100.
            int statusBarHeight = StatusBarHeightStore.getStatusBarHeight(BatteryWallpaperService.this);
            this.height = (height - statusBarHeight);
            topOffset = statusBarHeight;
            refresh();
            super.onSurfaceChanged(holder, format, width, height);
        }

        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
        }

        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            super.onSurfaceDestroyed(holder);
        }

        public void onSurfaceRedrawNeeded(SurfaceHolder holder)
        {
            drawToSurface();
        }

        public void onTouchEvent(MotionEvent event)
        {
            // In previews, press and drag (actions 0 and 2, ACTION_DOWN and ACTION_MOVE) set the
            // level from the finger height below the status bar, with the top full and the bottom
            // empty. For example, y 1250 with topOffset 100 and height 2300 gives 1 - 0.5 = 0.5.
            // setLevel clamps out-of-range values.
            if ((isPreview()) && ((event.getAction() == 0) || (event.getAction() == 2)))
            {
                float newLevel = 1.0F - (event.getY() - topOffset) / height;
                BatteryWallpaperService.setLevel(BatteryWallpaperService.this, newLevel);
            }

            super.onTouchEvent(event);
        }

        public void onVisibilityChanged(boolean visible)
        {
            // Hiding does nothing. Becoming visible catches up on events whose drawing was skipped
            // while the wallpaper was hidden.
            if (visible)
            {
                update();
            }
        }
    }
}
