/*
 * Runs the live wallpaper engine against a capturing surface and reads pixels from the frames it
 * draws. startEngine() reproduces the host's attach sequence through reflection, FrameSurface
 * stores every posted bitmap, and levelLine() scans one column to find where the drawn level
 * begins. Battery changes arrive as sticky broadcasts and colour changes arrive as the wallpaper
 * settings activity's result; after each, settle() advances the main looper so the engine redraws.
 * Native graphics mode draws real pixels, so colours and positions can be asserted, and frames are
 * saved as PNG files under target/wallpaper.
 */
package ch.garmevio.battery.core.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BatteryIntents.usb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.CheckBox;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.components.SelectColorActivity;
import ch.garmevio.common.heavy.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpaper engine, created and shown the way the wallpaper host does it, draws the
 * battery level; its settings screen changes the colour of the next frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Frame size given to the engine through onSurfaceChanged and used for every captured bitmap.
     */
    private static final int W = 320;
    private static final int H = 480;
    /**
     * Column sampled by levelLine and by the colour checks, near the left edge.
     */
    private static final int PROBE_X = 8;

    /** The surface the host hands to the engine; keeps every posted frame. */
    static class FrameSurface extends Surface {
        /**
         * Every posted frame in order; tests compare the count before and after an event to detect
         * a redraw.
         */
        final List<Bitmap> frames = new ArrayList<>();
        private Bitmap open;

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Each lock creates a new bitmap, so frames already in the list are never drawn over.
            open = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            return new Canvas(open);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Posting records the bitmap from the latest lock; the canvas argument is ignored.
            frames.add(open);
        }

        Bitmap last() {
            // Fails if nothing has been posted yet, which is why tests check the frame count
            // first.
            return frames.get(frames.size() - 1);
        }
    }

    private Application app;
    private FrameSurface surface;
    private WallpaperService.Engine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shared settings holder is static and would outlive each test's preferences.
        ReflectionHelpers.setStaticField(WallpaperPrefs.class, "instance", null);
    }

    @After
    public void tearDown() {
        if (engine != null) {
            // Tests that never start an engine leave the field null.
            engine.onDestroy();
        }
    }

    private static void settle() {
        // Advances the looper clock by 100 ms and runs everything due in that time, including
        // delayed redraws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * What the wallpaper host does: binds the service, has it create the engine, attaches it as the
     * home-screen wallpaper (not a preview), gives it its surface and shows it.
     */
    private void startEngine() throws Exception {
        BatteryWallpaperService service = Robolectric.setupService(BatteryWallpaperService.class);
        engine = service.onCreateEngine();
        // allocateInstance creates the engine wrapper without running its constructor, giving the
        // engine a non-null attachment without a real host connection.
        java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object attachment = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", attachment);
        SurfaceHolder holder = engine.getSurfaceHolder();
        surface = new FrameSurface();
        // The holder's surface is replaced with FrameSurface so that lockCanvas and
        // unlockCanvasAndPost capture frames, and mDrawingAllowed is set so drawing can proceed.
        ReflectionHelpers.setField(holder, "mSurface", surface);
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);

        // The calls follow the host's order: create, surface created, surface sized to W by H,
        // then visible. mReportedVisible is set before onVisibilityChanged(true), after which the
        // tests expect a frame.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, W, H);
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
    }

    /** First row, from the top, whose colour differs from the top of the frame: the level line. */
    private static int levelLine(Bitmap frame) {
        // Row 2 gives the reference colour and the scan starts at row 3. The first row whose
        // summed RGB difference exceeds 40 is the line, and -1 means none was found.
        int top = frame.getPixel(PROBE_X, 2);
        for (int y = 3; y < frame.getHeight(); y++) {
            if (distance(frame.getPixel(PROBE_X, y), top) > 40) return y;
        }
        return -1;
    }

    private static int distance(int a, int b) {
        // Sum of absolute channel differences with alpha ignored; for example (200,200,200)
        // against (180,210,200) gives 20 + 10 + 0 = 30.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    private static void save(Bitmap frame, String name) throws Exception {
        // The path is relative to the working directory, and an existing directory is reused.
        File dir = new File("target/wallpaper");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void engineDrawsTheLevelAndRedrawsAfterABatteryEvent() throws Exception {
        app.sendStickyBroadcast(usb(57));
        settle();
        startEngine();

        assertTrue("a frame is drawn", surface.frames.size() > 0);
        Bitmap at57 = surface.last();
        save(at57, "frame-57.png");
        // The line lies at H * (1 - level): for 57, 480 * 0.43 = 206.4, cast to 206, with one
        // pixel of tolerance.
        assertEquals((int) (H * (1 - 0.57f)), levelLine(at57), 1);

        int drawn = surface.frames.size();
        app.sendStickyBroadcast(usb(58));
        settle();

        assertTrue("redrawn after the event", surface.frames.size() > drawn);
        Bitmap at58 = surface.last();
        save(at58, "frame-58.png");
        // At 58, 480 * 0.42 = 201.6 gives 201, so the line moves up as the level rises.
        assertEquals((int) (H * (1 - 0.58f)), levelLine(at58), 1);
    }

    @Test
    public void colourPickedInTheSettingsScreenColoursTheNextFrame() throws Exception {
        app.sendStickyBroadcast(usb(57));
        settle();
        startEngine();
        // Forty rows below the level line lies inside the charged part, whose colour the setting
        // changes.
        int chargedY = levelLine(surface.last()) + 40;
        int before = surface.last().getPixel(PROBE_X, chargedY);

        // Settings screen: "charged part colour" opens the colour picker.
        Activity settings = Robolectric.buildActivity(WallpaperPreferencesActivity.class).setup().get();
        ((WallpaperPreferencesActivity) settings).onColorDownClicked(null);
        // The request intent captured here is reused later to deliver the picker's answer back to
        // the settings activity.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SelectColorActivity.class.getName(), request.intent.getComponent().getClassName());

        // The picker: switch to a custom colour, touch the colour field, OK.
        SelectColorActivity select = Robolectric.buildActivity(SelectColorActivity.class, request.intent).setup().get();
        settle();
        ((CheckBox) select.findViewById(R.id.checkbox_custom)).performClick();
        // After the custom check box is set, a touch at 70% of the width and half the height
        // selects a colour, which is read back from the picker.
        ColorPicker picker = (ColorPicker) select.findViewById(R.id.color_picker);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                picker.getWidth() * 0.7f, picker.getHeight() * 0.5f, 0));
        int picked = picker.getColor();
        select.onClickOk(null);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The picker returns its colour in EXTRA_INT_CUSTOM_COLOR together with RESULT_OK.
        assertEquals(picked, result.getIntExtra("EXTRA_INT_CUSTOM_COLOR", 0));

        int drawn = surface.frames.size();
        // Delivering the result to the settings activity stores the choice, and the running engine
        // is expected to redraw.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();

        assertTrue("redrawn after the setting changed", surface.frames.size() > drawn);
        save(surface.last(), "frame-57-custom.png");
        int after = surface.last().getPixel(PROBE_X, chargedY);
        assertNotEquals(before, after);
        // The grey background under the charged part is tinted with the picked colour.
        int grey = 200;
        // Each channel is the picked one scaled by 200/255, with a tolerance of 8; for example, a
        // picked red of 255 gives 200.
        assertEquals(Color.red(picked) * grey / 255, Color.red(after), 8);
        assertEquals(Color.green(picked) * grey / 255, Color.green(after), 8);
        assertEquals(Color.blue(picked) * grey / 255, Color.blue(after), 8);
        // And the choice is stored for the next start.
        WallpaperPrefs stored = WallpaperPrefs.loadFromContext(app);
        // A new load from the context must see custom mode and the exact picked colour.
        assertEquals(WallpaperPrefs.FG_COLOR_MODE_CUSTOM_COLOR, stored.mForegroundColorMode);
        assertEquals(picked, stored.mForegroundCustomColor);
    }
}
