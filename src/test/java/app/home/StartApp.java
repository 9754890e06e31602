/*
 * Runs the app's launcher activity under Robolectric and dumps what it shows to files. start sends
 * a sticky battery broadcast, resolves the launcher activity from the package manager and builds
 * it, then sends a second level. After each broadcast, write stores a text file with the visible
 * texts, gathered by walking the view tree with texts, and a PNG of the drawn window. Native
 * graphics mode is set so the bitmap holds real rendered pixels.
 */
package app.home;

import static testsupport.BatteryIntents.usb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garmevio.battery.core.components.BatteryView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): creates the real Application, opens the launcher activity under
 * Robolectric with a battery at 57 % on USB, then 58 %, and writes what the screen shows (its texts,
 * and a PNG of the window) to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/start");
        dir.mkdirs();
        // Sent before the activity exists; being sticky, the broadcast is still handed to
        // receivers that register later, so the screen opens with this level.
        app.sendStickyBroadcast(usb(57));
        // Idling the main looper delivers the broadcast and runs any work it posted before the
        // activity is built.
        ShadowLooper.idleMainLooper();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent names the activity class as a string, so it is loaded by name and
        // narrowed to Activity for buildActivity.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();
        // Lets work posted during setup finish, so the first capture shows the state after the
        // broadcast has been handled.
        ShadowLooper.idleMainLooper();
        write(activity, new File(dir, "screen-57"));
        app.sendStickyBroadcast(usb(58));
        ShadowLooper.idleMainLooper();
        write(activity, new File(dir, "screen-58"));
    }

    /**
     * Writes base.txt and base.png for the current state of the window; the text file is closed
     * before drawing starts.
     */
    private static void write(Activity activity, File base) throws Exception {
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            texts(root, out);
        }
        // Bitmap.createBitmap throws for a width or height of 0, so a window not laid out yet
        // still gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void texts(View view, PrintWriter out) {
        // Returning here also skips every child, so nothing inside a hidden group is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Its getValue is a fraction, so 0.57 is written as 57%.
        if (view instanceof BatteryView) {
            // The battery drawing paints its percentage on the canvas.
            out.println("Battery: " + Math.round(((BatteryView) view).getValue() * 100) + "%");
        }
        // Empty texts are left out so the file lists only labels that show something.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        // Depth-first, in child order, so lines follow the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
