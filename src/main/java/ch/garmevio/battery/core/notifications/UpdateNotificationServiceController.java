/*
 * Static controller for the notification service, which it reaches by binding from the application
 * context. The binder arrives asynchronously in the connection callback and is kept in a static
 * field. Refresh, preview and reset calls therefore do something only once the service is running
 * and that binder is set.
 */
package ch.garmevio.battery.core.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import ch.garmevio.battery.core.widgets.ServiceController;
import ch.garmevio.common.app.GarmevioApp;

public class UpdateNotificationServiceController {

    public static final String NOTIFICATION_SETTING_INTENT_NAME = "notif_set";

    /**
     * Null until onServiceConnected runs; calls made between bindService and the connection are
     * skipped.
     */
    private static UpdateNotificationService.LocalBinder mBinder;

    private static ServiceConnection mConnetion = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (UpdateNotificationService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }
    };

    public static void startOrUpdate() {
        Context c = GarmevioApp.getAppContext();
        // Binding with BIND_AUTO_CREATE creates the service if needed; no startService call is
        // made.
        if (!ServiceController.isServiceRunning(c, UpdateNotificationService.class.getName())) {
            Intent serviceLauncher = new Intent(c, UpdateNotificationService.class);
            c.bindService(serviceLauncher, mConnetion, Context.BIND_AUTO_CREATE);
        } else {
            updateIfStarted();
        }
    }

    public static void updateIfStarted() {
        if (ServiceController.isServiceRunning(GarmevioApp.getAppContext(),
                UpdateNotificationService.class.getName())) {

            if (mBinder != null) {
                mBinder.refreshNotification();
            }
        }
    }

    public static void startPreview(NotificationSettings ns) {
        Context c = GarmevioApp.getAppContext();

        // A preview with both icon and more-info off stops the service instead.
        if (ns.mShowIcon || ns.mShowMore) {
            if (!ServiceController.isServiceRunning(c, UpdateNotificationService.class.getName())) {
                Intent serviceLauncher = new Intent(c, UpdateNotificationService.class);
                // A new service receives the preview settings as a Parcelable extra; a running one
                // gets them through the binder.
                serviceLauncher.putExtra(NOTIFICATION_SETTING_INTENT_NAME, ns);
                c.bindService(serviceLauncher, mConnetion, Context.BIND_AUTO_CREATE);
            } else {
                if (mBinder != null) {
                    mBinder.setSettings(ns);
                }
            }
        } else {
            stop();
        }
    }

    public static void endPreview() {
        Context c = GarmevioApp.getAppContext();

        if (ServiceController.isServiceRunning(c, UpdateNotificationService.class.getName())) {
            if (mBinder != null) {
                mBinder.resetSettings();
            }
        }
    }

    public static void stop() {
        Context c = GarmevioApp.getAppContext();
        if (ServiceController.isServiceRunning(c, UpdateNotificationService.class.getName())) {
            // Unbinds only when a connection has delivered a binder. stopService below is sent
            // whatever the unbind does.
            if (mBinder != null) {
                try {
                    c.unbindService(mConnetion);
                } catch (Exception e) {
                    // Ignored, the service is stopped below anyway
                }
            }
            Intent serviceLauncher = new Intent(c, UpdateNotificationService.class);
            c.stopService(serviceLauncher);
        }
    }
}
