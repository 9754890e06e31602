package service;

import android.content.Context;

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
    }
}
