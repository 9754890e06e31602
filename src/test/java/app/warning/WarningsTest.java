/*
 * Drives the home activity under Robolectric to check its start-up warnings. setUp grants overlay
 * drawing and seeds the launch counter in the warning preferences, so each test starts the home
 * screen on the launch that runs the cleaner check. Each test then changes one condition: it
 * installs a cleaner package or withdraws the overlay permission. startHome builds and idles the
 * activity and empties its queue of started intents, so the next intent a test reads comes from
 * the dialog button it clicked. The two findButton methods search the view trees of every dialog
 * shown so far for a button by its text.
 */
package app.warning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The home screen's start-up warnings: the cleaner-app warning and the overlay permission that
 * opening on plug-in needs.
 */
@RunWith(RobolectricTestRunner.class)
public class WarningsTest {

    /**
     * The package the first test installs to trigger the cleaner warning; the uninstall intent
     * must carry it as a package: URI.
     */
    private static final String CLEAN_MASTER = "com.cleanmaster.mguard";

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted here so that only the overlay test, which clears it, meets the permission
        // request.
        ShadowSettings.setCanDrawOverlays(true);
        // Nine earlier launches: the cleaner check comes with the tenth.
        app.getSharedPreferences("ShortWarningPolicy", Context.MODE_PRIVATE).edit()
                .putInt("currentAppLaunchNumber", 9).commit();
    }

    @Test
    public void cleanerWarningShowsOnceAndItsButtonStartsTheUninstall() {
        // The label matches the name inside the expected button text.
        install(CLEAN_MASTER, "Clean Master");

        Activity home = startHome();
        Button uninstall = findButton("Uninstall Clean Master");
        assertNotNull(uninstall);
        uninstall.performClick();

        // startHome already emptied the queue of started intents, so this is the intent the button
        // click started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // ACTION_DELETE with a package: URI is the platform's request to uninstall that package.
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:" + CLEAN_MASTER, intent.getDataString());

        // The next start within the week does not warn again.
        ShadowDialog.reset();
        // The reset above empties the shown-dialog list, so a null result means the second start
        // showed no uninstall button. setUp does not run between the two starts, so whatever the
        // first start stored in preferences is still there.
        startHome();
        assertNull(findButton("Uninstall Clean Master"));
    }

    @Test
    public void noCleanerWarningWithoutACleanerInstalled() {
        // No cleaner package is installed, so even the tenth launch must show no uninstall button.
        startHome();

        assertNull(findButton("Uninstall Clean Master"));
    }

    @Test
    public void openingOnPlugInWithoutOverlayPermissionAsksForItAndDeclineLeadsToTheSetting() {
        // Withdraws setUp's grant for this test only.
        ShadowSettings.setCanDrawOverlays(false);

        Activity home = startHome();
        View decline = null;
        // Looks through every shown dialog and keeps the first one that has a view with the
        // decline id; findViewById gives null on dialogs without it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (decline == null)
                decline = dialog.findViewById(R.id.declineButton);
        }
        assertNotNull(decline);
        decline.performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        // Decline opens Settings and sets the boolean extra for the open-automatically key.
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("INTENT_EXTRA_BOOLEAN_GOTO_KEY_OPEN_AUTOMATICALLY", false));
    }

    private Activity startHome() {
        // setup() runs create, start and resume and attaches the window.
        Activity home = Robolectric.buildActivity(BaseHome.class).setup().get();
        // Runs the tasks the activity posted during start-up before the test looks for dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        // Only what the warnings start counts below.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    /**
     * Registers a minimal installed package with the shadow package manager; nonLocalizedLabel is
     * the label ApplicationInfo.loadLabel returns first, so no string resource is needed.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A button with this text in one of the dialogs shown so far, or null. */
    private static Button findButton(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Button button = findButton(dialog.getWindow().getDecorView(), text);
            if (button != null)
                return button;
        }
        return null;
    }

    /**
     * Depth-first search, checking the view itself and then each child in order, and returning the
     * first match. contentEquals compares the button's CharSequence text without converting it to
     * a String.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button button = findButton(group.getChildAt(i), text);
                if (button != null)
                    return button;
            }
        }
        return null;
    }
}
