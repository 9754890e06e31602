/*
 * Handles notification preview requests on a background worker. It first starts
 * BatteryLevelNotificationService if that service is not running. It then re-renders that
 * service's notification for its last known battery state, using the settings passed in the intent
 * for "start-preview" or the stored settings for "end-preview".
 */
package ch.garmevio.battery.core.notifications;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import application.ApplicationHolder;

import helpers.ServiceUtils;

import notify.NotificationSettings;

import preview.PreviewLock;

public class BatteryLevelPreviewService extends JobIntentService {

    public static final PreviewLock previewLock = new PreviewLock();

    @Override
    protected void onHandleWork(Intent intent) {
        // Ensure notification presence
        if (!ServiceUtils.isServiceRunning(ApplicationHolder.getApplication(), BatteryLevelNotificationService.class.getName())) {
            BatteryLevelNotificationService.start(ApplicationHolder.getApplication());
        }

        // Handle preview
        if (BatteryLevelNotificationService.lastBatteryState != null && intent.getAction() != null) {
            String intentAction = intent.getAction();
            // Unknown actions match no case and do nothing. The enclosing check already skips all
            // work until the notification service has recorded a battery state.
            switch (intentAction) {
                case "start-preview":
                    // A start request without extras is dropped.
                    if (intent.getExtras() != null) {
                        NotificationSettings settings = intent.getExtras().getParcelable("notif-settings-extra");
                        BatteryLevelNotificationService.updateNotification(this, BatteryLevelNotificationService.lastBatteryState, settings);
                    }
                    break;
                case "end-preview":
                    NotificationSettings settings = BatteryLevelNotificationService.loadSettings(ApplicationHolder.getApplication());
                    BatteryLevelNotificationService.updateNotification(this, BatteryLevelNotificationService.lastBatteryState, settings);
                    break;
            }
        }
    }

    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService expects the same job id, here 1000, on every enqueue for this class.
        enqueueWork(context, BatteryLevelPreviewService.class, 1000, intent);
    }

}
