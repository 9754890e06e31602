/*
 * Keeps a foreground notification showing battery status and reposts it only when a new
 * BatteryState differs enough from the last one posted. Battery events arrive through the event
 * bus in onEvent. needsUpdate compares each event with the last* fields, which postNotification
 * records after each successful post. A client that binds passes settings in the intent, and the
 * LocalBinder stores them in the static cachedSettings and reposts at once. resetSettings drops
 * that override, after which getSettings loads the stored settings on every call.
 */
package ch.garmevio.battery.core.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import application.ApplicationHolder;

import rules.NotificationRule;

import eventbus.Subscribe;

import ch.garmevio.common.tools.Tools;

import logging.ErrorLogger;

import notify.NotificationBuilderHelper;
import notify.NotificationSettings;

import battery.BatteryState;

import base.EventBusHelper;
import base.MainActivityProvider;

public class UpdateNotificationService extends Service {

    private Notification notification;
    /**
     * Created on the first post and reused for every later post.
     */
    private NotificationCompat.Builder notificationBuilder;

    private final IBinder binder = new LocalBinder();

    // Status of last notification post
    private float lastProgress, lastTemperature, lastVoltage;
    /**
     * Together with the floats above, these hold the values from the last successful post, which
     * needsUpdate and shouldUpdateForRule compare new events against.
     */
    private int lastWattage, lastCurrentAverage, lastStatus;
    private long lastUpdateTime;
    private BatteryState lastState;
    /**
     * Static, so an override set through the binder outlives this service instance. Null means the
     * stored settings are loaded instead.
     */
    private static NotificationSettings cachedSettings;


    ///////////////////////////////////////////////////////////
    //
    // Notification posting
    //
    ///////////////////////////////////////////////////////////

    private boolean shouldUpdateForRule(NotificationRule rule, BatteryState state) {
        // Only sensor value triggers are checked here
        if (rule.getTrigger() == 3) {
            // Each sensor case compares one current reading with its value at the last post.
            // Wattage and average current are read with the application context.
            switch (rule.getSensorId()) {
                case 3:
                    float currentTemperature = state.getTemperature();
                    return BatteryState.hasTemperatureChanged(lastTemperature, currentTemperature);

                case 4:
                    float currentVoltage = state.getVoltage();
                    return BatteryState.hasVoltageChanged(lastVoltage, currentVoltage);

                case 5:
                    currentVoltage = state.getVoltage();
                    // Case 5 updates when either voltage or wattage has changed.
                    return BatteryState.hasVoltageChanged(lastVoltage, currentVoltage) || BatteryState.hasWattageChanged(lastWattage, state.getWattage(ApplicationHolder.getApplication()));

                case 6:
                    return BatteryState.hasWattageChanged(lastWattage, state.getWattage(ApplicationHolder.getApplication()));

                case 7:
                    // Time-based case: it updates once more than 60,000 ms have passed since the
                    // last post. Math.abs also makes it fire when the wall clock jumps back by
                    // more than a minute.
                    return Math.abs(System.currentTimeMillis() - lastUpdateTime) > 60 * 1000L;

                case 8:
                    int newAverageCurrent = state.getAverageCurrent(ApplicationHolder.getApplication());
                    return BatteryState.hasCurrentChanged(lastCurrentAverage, newAverageCurrent);

                default:
                    // Unknown sensor ids and all non-sensor triggers never force an update.
                    return false;
            }
        } else {
            return false;
        }
    }

    private void postNotification(BatteryState state, NotificationSettings settings) {
        try {
            // Create notification if needed
            if (notificationBuilder == null) {
                Intent intent = new Intent(getApplicationContext(), ((MainActivityProvider) ApplicationHolder.getApplication()).getMainActivityClass());
                // Tapping the notification opens the app's main activity. A mutability flag is
                // required for pending intents on Android 12 and later.
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),
                        1001, intent,
                        PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.h(pIntent);
            }

            // Set varying parts of notification and post
            int percentage = Math.round(state.getLevel() * 100);
            // The level is scaled by 100 and rounded, so 0.456 becomes 46. The clamp keeps the
            // icon lookup within 0..100.
            percentage = Tools.clamp( percentage, 0, 100);
            notificationBuilder.u(System.currentTimeMillis()).r(NotificationSettings.getSmallIcon(this, percentage, settings.iconStyle, settings.iconTheme));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.l(NotificationBuilderHelper.createContentView(settings, state, this));
                notificationBuilder.k(NotificationBuilderHelper.createContentView(settings, state, this));
            }

            notification = notificationBuilder.b();
            notification.priority = settings.showStatusBarIcon ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_MIN;

            // Post big content if API < 24
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below Android 7 the big view is attached to the already built notification, so
                // this step must follow the build.
                NotificationBuilderHelper.applyBigContentView(notification, settings, state, this);
            }

            // Mark it as a foreground service notification
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

            // Notify and keep track of status
            startForeground(1, notification);
            // Recorded only after startForeground returns. If posting throws, the old values stay,
            // so the next event tries again.
            lastProgress = state.getLevel();
            lastStatus = state.getPlugged();
            lastTemperature = state.getTemperature();
            lastVoltage = state.getVoltage();
            lastWattage = state.getWattage(this);
            lastCurrentAverage = state.getAverageCurrent(this);
            lastUpdateTime = System.currentTimeMillis();
            lastState = state;
        } catch (Throwable throwable) {
            // Any Throwable, errors included, is logged and swallowed so the event handler keeps
            // running.
            ErrorLogger.log(this, "UpdateNotificationService: postNotification.Catch.Throwable", null);
        }
    }

    private boolean needsUpdate(BatteryState newState, NotificationSettings settings) {
        // Basics
        if (BatteryState.hasLevelChanged(lastProgress, newState.getLevel())
                || lastStatus != newState.getPlugged()) {
            // A level change or a plug state change always reposts, before any rule is consulted.
            return true;
        }

        // Update rules
        for (int rule = 0; rule < settings.getRuleCount(); rule++) {
            if (shouldUpdateForRule(settings.rules.get(rule), newState)) {
                return true;
            }
        }

        return false;
    }


    ///////////////////////////////////////////////////////////
    //
    // Service lifecycle
    //
    ///////////////////////////////////////////////////////////

    @Override
    public IBinder onBind(Intent intent) {
        // Binding -> service started
        NotificationSettings settings = intent.getParcelableExtra("notif_set");
        ((LocalBinder) binder).setSettings(settings);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBusHelper.register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }


    ///////////////////////////////////////////////////////////
    //
    // Messages from other parts of the app
    //
    ///////////////////////////////////////////////////////////

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(BatteryState state) {
        // Battery state change -> refresh notification
        NotificationSettings settings = getSettings();
        // Settings are fetched on each event, so changes to the stored settings apply on the next
        // battery update.
        if (needsUpdate(state, settings)) {
            postNotification(state, settings);
        }
    }


    ///////////////////////////////////////////////////////////
    //
    // IPC
    //
    ///////////////////////////////////////////////////////////

    public class LocalBinder extends Binder {
        public void setSettings(NotificationSettings settings) {
            cachedSettings = settings;
            // Reposts immediately so the new settings show without waiting for a battery event.
            refreshNotification();
        }

        public void resetSettings() {
            cachedSettings = null;
            refreshNotification();
        }

        public void refreshNotification() {
            // lastState is set only by a successful post, so a refresh before the first posted
            // event does nothing.
            if (UpdateNotificationService.this.lastState != null) {
                NotificationSettings settings = getSettings();
                postNotification(UpdateNotificationService.this.lastState, settings);
            }
        }
    }

    private NotificationSettings getSettings() {
        return cachedSettings == null ? NotificationSettings.load(this) : cachedSettings;
    }
}
