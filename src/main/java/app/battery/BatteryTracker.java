/*
 * Turns each battery event into a usage record, stores it when any tracked value has changed, and
 * brings the home screen forward when a charger type is newly connected. update first queues the
 * record build on a single worker thread, whose result is posted to the main thread for the change
 * test and the insert. It then compares the plugged source with the last one seen. State lives in
 * static fields shared by all callers: the cached PowerManager, the last saved and latest records,
 * and the last plugged state.
 */
package app.battery;

import battery.BatteryEvent;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.home.BatteryHomeActivity;

import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.tools.Tools;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import base.AppContext;

public abstract class BatteryTracker {


    /**
     * Filled on first use by getPowerManager and reused afterwards.
     */
    private static PowerManager powerManager;

    /**
     * Baseline for hasChanged; it is null until the first save, so the first record built is saved
     * whatever its values.
     */
    private static UsageRecord lastSavedRecord;
    /**
     * Set on the main thread for every record that is built, whether it is saved or not.
     */
    private static UsageRecord latestRecord;
    /**
     * -1 means no event has been seen yet; handlePluggedState launches nothing while it is
     * negative, so the first event only stores the state.
     */
    private static int lastPluggedState = -1;

    private static final Executor recordExecutor = Executors.newSingleThreadExecutor();

    private static PowerManager getPowerManager(Context context) {
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        return powerManager;
    }

    public static void update(Context context, BatteryEvent p) {

        updateAndCheckPlugged(context, p);
    }

    private static void updateAndCheckPlugged(Context context, BatteryEvent p) {

        createRecord(context, p);


        // Launch our activity
        if (p.getPluggedSource() != lastPluggedState) {
            handlePluggedState(context, p.getPluggedSource());
        }

    }

    /**
     * Reading system services happens on one shared worker, in event order. The save is posted back
     * to the main thread, so lastSavedRecord is only touched there.
     */
    private static void createRecord(final Context context, BatteryEvent p) {
        // Bound to the main looper rather than the caller's, so the post below lands on the main
        // thread whichever thread update runs on.
        Handler handler = new Handler(Looper.getMainLooper());

        recordExecutor.execute(() -> {

            final UsageRecord record = new UsageRecord(
                    System.currentTimeMillis(),
                    p.getChargeValue(),
                    p.getVoltage(),
                    p.getElectricCurrent(context),
                    p.getTemperature(),
                    p.getElectricCharge(context),
                    p.getPlugged(),
                    p.getStatus(),
                    getPowerManager(context).isScreenOn(),
                    Tools.isWifiConnected(),
                    Tools.isMobileConnected(),
                    Tools.isBluetoothEnabled()
            );

            handler.post(()-> {
                latestRecord = record;
                saveIfChanged(context, record);
            });

        });
    }

    private static void saveIfChanged(final Context context, final UsageRecord v) {
        if (hasChanged(lastSavedRecord, v)) {
            // The insert is queued on the database's own worker. lastSavedRecord is updated at
            // once, so the next record is compared with this one even before it is written.
            UsageDatabase.getInstance(context).insertAsync(v);

            //and set the new record as "old" again to compare with the next one
            lastSavedRecord = v;

        }
    }

    private static boolean hasChanged(UsageRecord lastSavedRecord, UsageRecord currentRecord) {

        if (currentRecord == null) {
            return false;
        }

        if (lastSavedRecord == null) {
            return true;
        }

        // The level counts as changed by BatteryEvent's own test; any single flag difference also
        // counts, so the same level with the screen turning on is saved.
        return BatteryEvent.hasLevelChanged(lastSavedRecord.chargeValue, currentRecord.chargeValue) ||
                lastSavedRecord.plugged != currentRecord.plugged ||
                lastSavedRecord.screenOn != currentRecord.screenOn ||
                lastSavedRecord.wifiOn != currentRecord.wifiOn ||
                lastSavedRecord.mobileOn != currentRecord.mobileOn ||
                lastSavedRecord.bluetoothOn != currentRecord.bluetoothOn ||
                lastSavedRecord.gpsOn != currentRecord.gpsOn;

    }

    private static void handlePluggedState(Context context, int pluggedState) {

        if (lastPluggedState >= 0) {
            switch (pluggedState) {
                // Unplugging, and any source value not listed, launches nothing, but the state is
                // still stored below.
                case 0:
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    if (Settings.isOpenWhenConnectingAc(context)) {
                        launchActivity(context);
                    }
                    break;

                case BatteryManager.BATTERY_PLUGGED_USB:
                    if (Settings.isOpenWhenConnectingUsb(context)) {
                        launchActivity(context);
                    }
                    break;

                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    if (Settings.isOpenWhenConnectingWireless(context)) {
                        launchActivity(context);
                    }
                    break;
            }

        }
        lastPluggedState = pluggedState;
    }

    private static void launchActivity(Context context) {
        // Launches only when the app is not already in the foreground; a null context skips the
        // launch.
        if (context != null && !Tools.isAppInForeground(context)) {
            Class homeClass = ((BatteryHomeActivity) AppContext.get()).getHomeClass();
            if (homeClass != null) {
                Intent intent = new Intent(context, homeClass);

                // CLEAR_TOP with SINGLE_TOP reuses an existing home activity instead of stacking a
                // new one. NEW_TASK is required because the context here need not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("EXTRA_BOOLEAN_LAUNCHED_WHEN_PLUGGED", true);
                context.startActivity(intent);
            }
        }
    }
}
