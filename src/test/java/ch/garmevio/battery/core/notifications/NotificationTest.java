/*
 * Robolectric tests for BatteryLevelNotificationService and NotificationsDialogPreference. setUp
 * sends a sticky 57 % discharging broadcast. startService takes the latest start the app requested
 * and runs it through a ServiceController. posted() reads notification 14, and titles() inflates
 * its RemoteViews to list the visible unit titles. lastStartedService drains Robolectric's queue
 * of started services, so the tests call it once to discard earlier starts before a broadcast
 * whose starts they want to see.
 */
package ch.garmevio.battery.core.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BatteryIntents.battery;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.home.BatteryActivity;
import app.info2.ActionUnit;
import app.info2.AlertUnitFactory;
import app.info2.BaseUnit;
import app.widget.WidgetState;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ongoing battery notification: started with the app, showing the level as its icon and the
 * chosen units as text; the settings dialog changes what it shows; a boot starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * The application object, cast to BatteryActivity; broadcasts and started-service checks all
     * go through it.
     */
    private BatteryActivity app;
    /**
     * Set only by startService and destroyed after each test.
     */
    private ServiceController<BatteryLevelNotificationService> service;

    @Before
    public void setUp() {
        app = (BatteryActivity) RuntimeEnvironment.getApplication();
        // Every test begins from this 57 % event, which levelIcon(57) later checks.
        send(battery(57, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @After
    public void tearDown() {
        // Tests that never start the service leave this null.
        if (service != null)
            service.destroy();
    }

    private void send(Intent intent) {
        // Sticky, so a receiver registered after the send still gets it; the idle lets the
        // receivers run first.
        app.sendStickyBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** The last start of the notification service the app asked for, after all earlier ones. */
    private Intent lastStartedService() {
        Intent last = null;
        // Consumes the whole queue, keeping only the last start aimed at the notification service.
        // A second call with no new starts returns null.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (BatteryLevelNotificationService.class.getName().equals(next.getComponent().getClassName()))
                last = next;
        }
        return last;
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must exist under id 14; null fails here.
        Notification notification = shadowOf(manager).getNotification(14);
        assertNotNull(notification);
        return notification;
    }

    private int levelIcon(int level) {
        // Uses the same icon design and variant settings the notification reads, so a changed
        // setting changes the expected id too.
        return WidgetState.getDrawableId(app, level, Settings.getNotificationIconDesign(app), Settings.getNotificationIconVariant(app));
    }

    private List<String> titles(Notification notification) {
        // The RemoteViews is inflated into a throwaway FrameLayout. The four slots are read in
        // order and only visible ones are kept.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        List<String> titles = new ArrayList<>();
        for (int id : new int[] { R.id.b_0, R.id.b_1, R.id.b_2, R.id.b_3 }) {
            TextView title = view.findViewById(id);
            if (title.getVisibility() == View.VISIBLE)
                titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The start the application asked for when it was created, run by the system. */
    private void startService() {
        Intent start = lastStartedService();
        assertNotNull(start);
        // Start id 1; later restarts in the tests use ids 2 and 3.
        service = Robolectric.buildService(BatteryLevelNotificationService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStartPostsTheLevelAndABatteryEventUpdatesIt() {
        startService();

        Notification notification = posted();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Checks the id is non-zero, so the icon comparison below cannot pass as 0 equals 0.
        assertTrue(levelIcon(57) != 0);
        assertEquals(levelIcon(57), notification.getSmallIcon().getResId());
        List<String> shownUnits = new ArrayList<>();
        for (Object unit : Settings.getNotificationUnits(app))
            shownUnits.add(((BaseUnit) unit).getTitle().toString());
        assertEquals(shownUnits, titles(notification));

        // A channel gone missing is made again, named with the channel's texts.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the channel is deleted, the 58 % event must post again with the new icon and
        // re-create the channel under its name.
        manager.deleteNotificationChannel(notification.getChannelId());
        send(battery(58, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(levelIcon(58), posted().getSmallIcon().getResId());
        assertEquals("Battery level", manager.getNotificationChannel(notification.getChannelId()).getName());
    }

    /** Taps the dialog's add button and picks Temperature in the unit list it opens. */
    private static void addTemperature(Activity settings, View dialog) {
        // executePendingTransactions makes the "edit_unit" picker exist at once. The loop keeps
        // the last ActionUnit with code 3, or -1 if there is none.
        dialog.findViewById(R.id.buttonIconUnitAdd).performClick();
        settings.getFragmentManager().executePendingTransactions();
        Fragment picker = settings.getFragmentManager().findFragmentByTag("edit_unit");
        AdapterView list = picker.getView().findViewById(R.id.list);
        int temperature = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ActionUnit && ((ActionUnit) item).getCode() == 3)
                temperature = i;
        }
        list.performItemClick(null, temperature, temperature);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addingAUnitInTheSettingsDialogChangesTheNotification() {
        startService();
        // A bare activity hosts the preference; onCreateDialogView builds the dialog content
        // without showing a dialog.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationsDialogPreference preference = new NotificationsDialogPreference(settings, null);
        View dialog = preference.onCreateDialogView();

        addTemperature(settings, dialog);

        // The dialog previews its content in the running notification.
        service.withIntent(lastStartedService()).startCommand(0, 2);
        // Restarting with the intent the dialog requested posts its preview, which must already
        // contain the new unit.
        assertTrue(titles(posted()).contains("Temperature"));

        // Confirming saves the units; the added one is last in the list, with type 3 and code 3.
        preference.onDialogClosed(true);
        service.withIntent(lastStartedService()).startCommand(0, 3);
        assertTrue(titles(posted()).contains("Temperature"));
        List units = Settings.getNotificationUnits(app);
        BaseUnit added = (BaseUnit) units.get(units.size() - 1);
        assertEquals(3, added.getType());
        assertEquals(3, added.getCode());

        // Units sent in a parcel, as the dialog's preview is, come back with their uuid.
        Parcel parcel = Parcel.obtain();
        // The position is reset to 0 after writing, so reading starts at the first byte written.
        AlertUnitFactory.create(app, null, 3, 3, "unit-uuid").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("unit-uuid", BaseUnit.CREATOR.createFromParcel(parcel).getUuid());
        parcel.recycle();
    }

    @Test
    public void savingTemperatureAloneInTheSettingsScreenShowsItAloneInTheNotification() {
        startService();
        // The real settings screen opens the preference's dialog. Delete is clicked until no
        // delete button is left, so Temperature ends up the only unit.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        NotificationsDialogPreference preference =
                (NotificationsDialogPreference) settings.findPreference("KEY_NOTIFICATIONS");
        preference.performClick(settings.getPreferenceScreen());
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View delete; (delete = dialog.findViewById(R.id.buttonDelete)) != null; )
            delete.performClick();
        addTemperature(settings, dialog.getWindow().getDecorView());

        // Restart id 2 shows what the dialog saved: exactly one title.
        preference.onClick(dialog, 1);
        service.withIntent(lastStartedService()).startCommand(0, 2);
        assertEquals(Arrays.asList("Temperature"), titles(posted()));
    }

    @Test
    public void turningTheNotificationOnInSettingsShowsIt() {
        // An older install that had the notification switched off: a boot starts no notification.
        Settings.setNotificationIconOn(app, false);
        // With both switches off, the boot below must request no start; the call before the boot
        // empties the queue.
        Settings.setNotificationMoreOn(app, false);
        lastStartedService();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(lastStartedService());

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationsDialogPreference preference = new NotificationsDialogPreference(settings, null);
        // Opening the dialog and confirming it is enough to turn the notification icon back on.
        preference.onCreateDialogView();
        preference.onDialogClosed(true);

        assertTrue(Settings.isNotificationIconOn(app));
        startService();
        assertEquals(levelIcon(57), posted().getSmallIcon().getResId());
    }

    @Test
    public void bootStartsTheNotificationAgain() {
        // Empties the queue first, so only a start caused by the boot can make the result
        // non-null.
        lastStartedService();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertNotNull(lastStartedService());
    }
}
