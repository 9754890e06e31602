package service;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import ch.garmevio.battery.core.workmanager.PersistentBackgroundWorker;
import ch.garmevio.battery.core.notifications.BatteryLevelNotificationService;
import ch.garmevio.battery.core.settings.Settings;

/**
 * Starts the background services that the user's settings ask for.
 */
public class ServiceStarter {

    public static void start(Context context) {
        // The notification service runs only while a battery notification is switched on.
        if (Settings.isNotificationIconOn(context) || Settings.isNotificationMoreOn(context)) {
            BatteryLevelNotificationService.startIfNotRunning(context);
        }
        // Refreshes widgets, alerts and tracking every 15 minutes (the shortest period), also while
        // no battery broadcast arrives; KEEP leaves an already scheduled run as it is.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PersistentBackgroundWorker.class.getSimpleName(),
                ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(PersistentBackgroundWorker.class, 15, TimeUnit.MINUTES).build());
    }
}
