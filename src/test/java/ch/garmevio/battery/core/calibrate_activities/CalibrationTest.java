/*
 * Exercises the calibration hub end to end under Robolectric. openHub builds CalibrationCenter for
 * a mode, the start button queues test screens for a result, and the tests build those screens and
 * CompletedTestsActivity from the queued intents. The app learns battery state only from the
 * sticky ACTION_BATTERY_CHANGED broadcasts that battery() sends, so a test sets the plug state and
 * drives a drain by sending levels in order. Results go to StatsRecordStore, whose cached instance
 * setUp drops through AppState, and OwnCalibration reads the same records for the music estimate.
 * Some tests poll with real sleeps and idle the main looper between them, because the test screens
 * work on background loops.
 */
package ch.garmevio.battery.core.calibrate_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.batterystats.BatteryStatsApi;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.estimate.Estimate;
import ch.garmevio.battery.core.estimate.EstimateTestable;
import ch.garmevio.battery.core.estimate.OwnCalibration;

import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import stats.StatsRecord;
import stats.StatsRecordStore;
import stats.StatsUtils;
import testsupport.AppState;

/**
 * The calibration hub as a user meets it: a music test started from the hub runs on the battery
 * events of the app, its result is listed in the completed tests and feeds the estimates, and a
 * removed result is gone from both.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.forgetStatsRecordStore();
        // No statistics server here: the quiet upload of the completed-tests screen fails at once.
        System.setProperty(BatteryStatsApi.SERVER_PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":1");
        // Every media source reports a duration of 2000 ms and no preparation delay, so the music
        // test can prepare its player without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Each test starts unplugged at 90 %; the drain loop in the music test counts down from
        // this level.
        battery(90, 0);
    }

    @After
    public void tearDown() {
        // Removes the loopback server address so that it does not reach test classes that run
        // later in the same JVM.
        System.clearProperty(BatteryStatsApi.SERVER_PROPERTY);
    }

    @Test
    public void musicTestFromTheHubIsListedAndFeedsTheEstimates() throws Exception {
        // With mode 2 the hub opens for the music test alone, and the request code checked below
        // equals that mode.
        Activity hub = openHub(2);
        hub.findViewById(R.id.button_start_test).performClick();
        ShadowActivity.IntentForResult step = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(CalibrateMusicActivity.class.getName(), step.intent.getComponent().getClassName());
        assertEquals(2, step.requestCode);

        // Built from the hub's own intent, so the screen receives the extras the hub set.
        ActivityController<CalibrateMusicActivity> test = Robolectric.buildActivity(CalibrateMusicActivity.class, step.intent).setup();
        // The battery drains from 90 % to 80 %, one percent every 30 ms.
        for (int level = 89; level >= 80; level--) {
            // The sleep lets real time pass between readings, and battery() idles the looper so
            // the running screen receives each level before the next one is sent.
            Thread.sleep(30);
            battery(level, 0);
        }
        // The test screen finishes by itself; this polls isFinishing for up to about ten seconds.
        waitUntilFinishing(test.get());
        assertEquals(Activity.RESULT_OK, shadowOf(test.get()).getResultCode());
        test.pause().stop().destroy();

        // The store holds exactly the one record written by this run.
        List<StatsRecord> records = StatsRecordStore.getInstance(app).getRecords();
        assertEquals(1, records.size());
        StatsRecord result = records.get(0);
        assertEquals(StatsRecord.MUSIC, result.type);
        // Whole percents from the first drop (89 %) down to the last minimum (80 %), over the time
        // between those two readings.
        assertEquals(0.09f, result.change, 0.0001f);
        // Nine 30 ms gaps lie between the 89 % and 80 % readings, so the duration is at least 270
        // ms, and the change above is (89 - 80) / 100 = 0.09.
        assertTrue(result.duration >= 9 * 30);
        assertEquals(0, result.fake);
        assertFalse(result.uploaded);

        // Hands the music result back as a successful single-test run; the hub then starts the
        // completed-tests list and finishes itself.
        shadowOf(hub).receiveResult(step.intent, Activity.RESULT_OK, null);
        Intent completed = shadowOf(hub).getNextStartedActivity();
        assertEquals(CompletedTestsActivity.class.getName(), completed.getComponent().getClassName());
        assertTrue(hub.isFinishing());

        Activity list = Robolectric.buildActivity(CompletedTestsActivity.class, completed).setup().get();
        ListView listView = list.findViewById(R.id.CompletedTestsActivity_ListView);
        assertEquals(1, listView.getCount());
        // getView with a null convertView inflates a new row, so its texts can be read without a
        // layout pass of the list.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Music", ((TextView) row.findViewById(R.id.layout_result_title)).getText().toString());
        assertEquals("9%", ((TextView) row.findViewById(R.id.layout_result_percent)).getText().toString());

        // With a single music record, the average discharge time is that record's full-battery
        // discharge time, and the estimate now reports own calibration as its source.
        assertEquals(result.getFullBatteryDischargeTime(), OwnCalibration.getAverageDischargeTime(app, Estimate.MUSIC));
        assertEquals(EstimateTestable.SOURCE_OWN_CALIBRATION, EstimateTestable.getDataSource(app, Estimate.MUSIC));
    }

    @Test
    public void menuOpensTheHubForOneTest() {
        // Mode 0 sends no mode extra. The cast is there because the menu fragment is reached
        // through the AppCompat support fragment manager.
        AppCompatActivity hub = (AppCompatActivity) openHub(0);

        hub.findViewById(R.id.button_center_menu).performClick();
        // A DialogFragment shown through a fragment transaction is committed on the main looper,
        // so the looper is idled before the lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment menu = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("tag");
        // findView returns the clickable item that holds the text, so the click reaches the menu
        // entry's handler.
        findView(menu.getDialog().getWindow().getDecorView(), app.getString(R.string.step30)).performClick();

        Intent single = shadowOf(hub).getNextStartedActivity();
        assertEquals(CalibrationCenter.class.getName(), single.getComponent().getClassName());
        // The menu reopens the hub in mode 2 without the extreme-test flag, the same mode that
        // openHub(2) sets.
        assertEquals(2, single.getIntExtra("INTENT_EXTRA_INT_MODE", 0));
        assertFalse(single.getBooleanExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", false));
    }

    @Test
    public void startingWhilePluggedInIsRefused() {
        // AC plug type; battery() also sets the status to charging whenever the plug value is not
        // 0.
        battery(90, BatteryManager.BATTERY_PLUGGED_AC);
        Activity hub = openHub(2);

        hub.findViewById(R.id.button_start_test).performClick();

        // No test screen is started; the refusal comes only as an alert dialog.
        assertNull(shadowOf(hub).getNextStartedActivity());
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.batteryMustBeCharging), shadowOf(message).getMessage().toString());
    }

    @Test
    public void mobileTestShowsTheTrafficWarningFirst() {
        // With mode 5 the hub puts the warning screen in front of the mobile-data test.
        Activity hub = openHub(5);

        hub.findViewById(R.id.button_start_test).performClick();
        ShadowActivity.IntentForResult warning = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(CalibrationCenterWarning.class.getName(), warning.intent.getComponent().getClassName());

        Activity dialog = Robolectric.buildActivity(CalibrationCenterWarning.class, warning.intent).setup().get();
        assertEquals(app.getString(R.string.launch_calibration_warning),
                ((TextView) dialog.findViewById(R.id.CalibrationCenterWarning_Message)).getText().toString());
        dialog.findViewById(R.id.CalibrationCenterWarning_AgreeButton).performClick();
        // Agreeing leaves RESULT_OK on the warning screen; the test passes that result to the hub
        // by hand with receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        shadowOf(hub).receiveResult(warning.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult step = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(CalibrateInternetMobileActivity.class.getName(), step.intent.getComponent().getClassName());
        // The request code once more equals the mode.
        assertEquals(5, step.requestCode);
    }

    @Test
    public void fullCalibrationQueuesMusicVideoThenWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is active, and the full run below expects a Wi-Fi step as its
        // third test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Mode 0 is the full calibration.
        Activity hub = openHub(0);

        hub.findViewById(R.id.button_start_test).performClick();
        Class<?>[] order = {CalibrateMusicActivity.class, CalibrateVideoActivity.class, CalibrateInternetWifiActivity.class};
        for (int i = 0; i < order.length; i++) {
            ShadowActivity.IntentForResult step = shadowOf(hub).getNextStartedActivityForResult();
            assertEquals(order[i].getName(), step.intent.getComponent().getClassName());
            // Request codes run 6, 7 and 8 for the three queued steps, and each step intent
            // carries its position, 1 to 3, and the count 3.
            assertEquals(6 + i, step.requestCode);
            assertEquals(i + 1, step.intent.getIntExtra("INTENT_INT_STEP_NUMBER", 0));
            assertEquals(3, step.intent.getIntExtra("INTENT_INT_STEP_COUNT", 0));
            // A successful result for each step makes the hub queue the next one; after the third,
            // the hub opens the completed list.
            shadowOf(hub).receiveResult(step.intent, Activity.RESULT_OK, null);
        }
        assertEquals(CompletedTestsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void wifiTestLoadsSearchPages() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With the autostart flag the test begins without a click on the start button.
        Intent intent = new Intent(app, CalibrateInternetWifiActivity.class).putExtra("INTENT_BOOLEAN_AUTOSTART", true);
        ActivityController<CalibrateInternetWifiActivity> test = Robolectric.buildActivity(CalibrateInternetWifiActivity.class, intent).setup();
        WebView web = findWebView(test.get().getWindow().getDecorView());

        // Polls up to 30 times at 100 ms, about three seconds, because the first page load arrives
        // asynchronously.
        for (int i = 0; i < 30 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        // The last URL is the failure message, so a wrong page shows up in the report.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("duckduckgo.com/?"));
        test.pause().stop().destroy();
    }

    @Test
    public void removedResultLeavesTheListAndTheEstimates() {
        // A music record of 1 800 000 ms (30 minutes) for 10 % of the battery.
        StatsRecordStore.getInstance(app).save(new StatsRecord(StatsRecord.MUSIC, 1800000, 0.10f,
                System.currentTimeMillis(), false, 0, StatsUtils.getDeviceId()));
        // 30 minutes per 10 % scales to 18 000 000 ms (5 hours) for a full battery, which is the
        // average when there is a single record.
        assertEquals(18000000, OwnCalibration.getAverageDischargeTime(app, Estimate.MUSIC));
        Activity list = Robolectric.buildActivity(CompletedTestsActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.CompletedTestsActivity_ListView);

        // Calls the long-click listener directly with the row's position and id; no row view is
        // passed.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, listView.getItemIdAtPosition(0));
        // Item 0 of the options dialog opens the delete confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        findView(confirm.getWindow().getDecorView(), app.getString(R.string.completed_tests_session_options_delete)).performClick();
        // Runs the work that the deletion posted before the list, the store and the estimate are
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals(0, listView.getCount());
        assertTrue(StatsRecordStore.getInstance(app).getRecords().isEmpty());
        // With no records left, the average discharge time for music is 0.
        assertEquals(0, OwnCalibration.getAverageDischargeTime(app, Estimate.MUSIC));
    }

    /** Opens the hub for a mode as its menu does; 0 opens it as Settings does (full calibration). */
    private Activity openHub(int mode) {
        Intent intent = new Intent(app, CalibrationCenter.class);
        // Mode 0 leaves the extra out altogether instead of putting 0 into it.
        if (mode != 0) {
            intent.putExtra("INTENT_EXTRA_INT_MODE", mode);
        }
        return Robolectric.buildActivity(CalibrationCenter.class, intent).setup().get();
    }

    /**
     * Sends a sticky battery broadcast with the level out of a scale of 100. Because it is sticky,
     * a receiver registered later still gets the latest state.
     */
    private void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged != 0 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000));
        // Delivers the broadcast to the registered receivers before battery() returns.
        ShadowLooper.idleMainLooper();
    }

    /** The test screen checks its tracker about every 250 ms on a background loop. */
    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // Up to 100 polls of 100 ms, about ten seconds, idling the main looper so the background
        // work can post its finish.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the test did not end", activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view showing the text, or the clickable item that holds it. */
    private static View findView(View view, String text) {
        // Matches on the whole text, converted to a String.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), text);
                // A match that is not itself clickable is replaced by its nearest clickable
                // ancestor. For example, a plain TextView inside a clickable row gives the row; at
                // each higher level the row is already clickable and is passed up unchanged.
                if (found != null) return found.isClickable() || !view.isClickable() ? found : view;
            }
        }
        return null;
    }
}
