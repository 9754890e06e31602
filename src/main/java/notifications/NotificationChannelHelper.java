/*
 * Two static helpers. One registers the low-importance notification channel used on Android O and
 * later. The other looks for a service class name among the services the system reports as
 * running.
 */
package notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ch.garmevio.battery.core.R;

import java.util.List;

/**
 * The notification channel of the battery level notification, and a check whether one of the
 * app's services runs.
 */
public abstract class NotificationChannelHelper {

    /**
     * Creates the channel, or renews its name and description in the current language.
     */
    public static void ensureChannels(Context context) {
        // Notification channels exist only from API 26 (O); older versions have nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;
        // The channel id is fixed, so a later call, for example after a language change, reaches
        // the same channel, and the system takes over the new name and description.
        NotificationChannel channel = new NotificationChannel(
                "4655",
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(context.getString(R.string.notification_channel_description));
        notificationManager.createNotificationChannel(channel);
    }

    public static boolean isRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;
        // From Android O this call returns only the caller's own services, so the check finds only
        // this app's services there; Integer.MAX_VALUE sets no cap on the count.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null)
            return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares full class names, so the argument must be fully qualified, like the result
            // of Class.getName().
            if (serviceClassName.equals(info.service.getClassName()))
                return true;
        }
        return false;
    }
}
