/*
 * Drives the real start path: the manifest's Application, sticky battery broadcasts and the home
 * activity's pager pages. send delivers a broadcast and idles the main looper, openHome builds
 * BaseHome, and page switches the pager and returns the page's view so text can read its fields.
 * Most tests send a battery state before opening the home screen, so the pages are filled when
 * first drawn. Expected counter texts are built with the same DeviceInfo, CounterReader and
 * NumberFormatter calls the pages use, so these tests check which value lands in which field, not
 * the numbers themselves.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.BatteryIntents.battery;
import static testsupport.BatteryIntents.usb;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.counter.CounterReader;
import app.format.NumberFormatter;
import app.info2.DeviceInfo;
import app.theme.attrs.MainPagerAdapter;
import base.AppContext;
import battery.BatteryEvent;
import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.battery.core.components.BatteryView;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.app.GarmevioApp;

/**
 * The program's start: the manifest's Application, the battery broadcast, EventBus and the home
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The broadcast is queued on the main looper; idling runs it and whatever its receivers post,
     * so views are updated before the caller asserts.
     */
    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * setup runs create, start and resume; the extra idle lets posted work such as fragment
     * transactions finish.
     */
    private static BaseHome openHome() {
        ActivityController<BaseHome> controller = Robolectric.buildActivity(BaseHome.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Shows page {@code index} and returns its view. */
    private static View page(BaseHome home, int index) {
        // Jumps without smooth scrolling and then idles, so the fragment for that index has its
        // view when its adapter item is read.
        ViewPager pager = home.findViewById(R.id.activity_home_pager);
        pager.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        Fragment fragment = ((MainPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    /**
     * Throws if the id is absent from the page or is not a TextView, which makes a wrong layout
     * fail the test directly.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageFollowsTheBatteryBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        // The Application must be the battery app and be the same object both static accessors
        // return.
        assertTrue(app instanceof BatteryApp);
        assertSame(app, AppContext.getInstance());
        assertSame(app, GarmevioApp.getAppContext());

        send(usb(57));
        // The home screen is opened after the broadcast, so it starts from the sticky 57 % state.
        BaseHome home = openHome();
        View first = page(home, 0);

        BatteryView batteryView = first.findViewById(R.id.mBatteryView);
        // getValue is a fraction; 0.57 × 100 rounds to 57.
        assertEquals(57, Math.round(batteryView.getValue() * 100));
        // While plugged in, the time field starts with the time-until-full label.
        assertTrue(text(first, R.id.mTimeCurrentUsage).startsWith(app.getString(R.string.unit_time_until_full)));

        // No reopening here: the second broadcast has to update the same view that is already
        // shown.
        send(usb(58));
        assertEquals(58, Math.round(batteryView.getValue() * 100));
        assertTrue(text(first, R.id.mTimeCurrentUsage).startsWith(app.getString(R.string.unit_time_until_full)));
    }

    @Test
    public void firstPageShowsTimeLeftWhenUnplugged() {
        Application app = RuntimeEnvironment.getApplication();
        send(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        View first = page(openHome(), 0);
        // When discharging, the same field starts with the time-left label instead.
        assertTrue(text(first, R.id.mTimeCurrentUsage).startsWith(app.getString(R.string.unit_time_left)));
    }

    @Test
    public void applicationKeepsTheLastBatteryEvent() {
        send(usb(57));
        // The Application is cast to BatteryActivity, which holds the last event it received.
        BatteryEvent event = ((BatteryActivity) RuntimeEnvironment.getApplication()).getCurrentEvent();
        assertEquals(0.57f, event.getLevel(), 0.001f);
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, event.getPlugged());
        // The USB intent yields status 1, and the discharging intent sent below yields 0.
        assertEquals(1, event.getStatus());
        assertEquals(30f, event.getTemperature(), 0.01f);
        assertEquals(4.1f, event.getVoltage(), 0.001f);

        // A second broadcast replaces the kept event, so its status now reads 0.
        send(battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(0, ((BatteryActivity) RuntimeEnvironment.getApplication()).getCurrentEvent().getStatus());
    }

    /** Page 2: the counter rows, titled by DeviceInfo and filled from CounterReader. */
    @Test
    public void flashlightPageShowsItsCounters() {
        Context app = RuntimeEnvironment.getApplication();
        send(usb(57));
        View view = page(openHome(), 1);
        // A fresh event built from the same intent gives CounterReader the same input as the
        // broadcast the page saw.
        BatteryEvent event = new BatteryEvent(usb(57));
        assertEquals(DeviceInfo.titleFor(4, app, null), text(view, R.id.mInternetWifiName));
        // Expected texts come from the same reader and formatter, so the test checks that counter
        // 4 and counter 17 land in these two fields.
        assertEquals(NumberFormatter.format(CounterReader.read(app, 4, event)), text(view, R.id.mInternetWifiTime));
        assertEquals(NumberFormatter.format(CounterReader.read(app, 17, event)), text(view, R.id.mLedFlashLightTime));
    }

    /** Page 3: charge times, the plugged-dependent current-usage title and talk times. */
    @Test
    public void batteryInfoPageShowsItsCounters() {
        Context app = RuntimeEnvironment.getApplication();
        send(usb(57));
        View view = page(openHome(), 2);
        BatteryEvent event = new BatteryEvent(usb(57));
        assertEquals(DeviceInfo.titleFor(20, app, null), text(view, R.id.mChargeUSBName));
        assertEquals(NumberFormatter.format(CounterReader.read(app, 20, event)), text(view, R.id.mChargeUSBTime));
        // On USB the current-usage title is the time-until-full label; the time itself only has to
        // be non-empty.
        assertEquals(app.getString(R.string.unit_time_until_full), text(view, R.id.mCurrentUsageName));
        assertFalse(text(view, R.id.mCurrentUsageTime).isEmpty());
    }

    /** Page 4: media counters. */
    @Test
    public void detailsPageShowsItsCounters() {
        Context app = RuntimeEnvironment.getApplication();
        send(usb(57));
        View view = page(openHome(), 3);
        BatteryEvent event = new BatteryEvent(usb(57));
        assertEquals(DeviceInfo.titleFor(21, app, null), text(view, R.id.mOnlineRadioWifiName));
        assertEquals(NumberFormatter.format(CounterReader.read(app, 21, event)), text(view, R.id.mOnlineRadioWifiTime));
        assertEquals(NumberFormatter.format(CounterReader.read(app, 2, event)), text(view, R.id.mMusicTime));
    }

    /** Page 5: battery details read from the event (health, temperature with its unit toggle, voltage). */
    @Test
    public void mainPageShowsTheBatteryDetails() {
        // The temperature unit is fixed first, because the value shown depends on it and the
        // expected text contains 30.
        Settings.setTemperatureUnit(RuntimeEnvironment.getApplication(), 0);
        send(usb(57));
        View view = page(openHome(), 4);
        // 4100 mV from the intent is shown beginning with 4.1.
        assertTrue(text(view, R.id.mVoltageValue).startsWith("4.1"));
        assertTrue(text(view, R.id.mTemperatureValue).contains("30"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.battery_health_good), text(view, R.id.mHealthValue));
    }

    /** The help button lists the app's FAQ texts (BatteryActivity's descriptions). */
    @Test
    public void helpButtonShowsTheBatteryFaq() {
        Application app = RuntimeEnvironment.getApplication();
        send(usb(57));
        BaseHome home = openHome();
        View help = home.findViewById(R.id.header_button_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        // The click opens an AlertDialog; idling lets it show before it is read as the latest
        // dialog.
        help.performClick();
        ShadowLooper.idleMainLooper();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        String text = message.getText().toString();
        // The message must hold both a question and an answer string, so the FAQ texts are joined
        // into one message.
        assertTrue(text.contains(app.getString(R.string.battery_faq_incorrect_estimates_question)));
        assertTrue(text.contains(app.getString(R.string.battery_faq_switch_off_answer)));
    }

    /** Close when unplugging: "Never" (the default) keeps the idle home open, "Always" closes it. */
    @Test
    public void closeWhenUnpluggingFollowsTheSetting() {
        Application app = RuntimeEnvironment.getApplication();
        send(usb(57));
        BaseHome home = openHome();
        send(battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Advances the main looper clock by 6 seconds, so delayed work posted after the unplug
        // also runs.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(home.isFinishing());

        // commit writes synchronously, so the setting is in place before the next broadcasts are
        // handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("KEY_CLOSE_WHEN_UNPLUGGING", app.getString(R.string.always)).commit();
        // Plugs back in first, so the following discharging broadcast is again a change from a
        // plugged state, now under the Always setting.
        send(usb(57));
        send(battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(home.isFinishing());
    }
}
