/*
 * Gives app code static control over the notification service through one shared binding. Starting
 * binds with auto-create. Once onServiceConnected stores the LocalBinder, later calls use it to
 * refresh the notification or to start and end a preview. Each call first checks whether the
 * service is running, and calls made before the binder arrives have no effect on the notification.
 */
package ch.garmevio.battery.core.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import ch.garmevio.common.app.GarmevioApp;

public class UpdateNotificationServiceController {
	
	/**
	 * Null until the connection completes, and null again after the service disconnects.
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
		Context context = GarmevioApp.getAppContext();
		
		if (!ServiceController.isServiceRunning(context, UpdateNotificationService.class.getName())) {
			Intent serviceLauncher = new Intent(context, UpdateNotificationService.class);
			// The service is created by binding rather than by a start call, so its lifetime
			// follows this binding.
			context.bindService(serviceLauncher, mConnetion, Context.BIND_AUTO_CREATE);
		} else {
			// Already running, so this only refreshes the notification with the current settings.
			updateIfStarted();
		}
	}
	
	public static void updateIfStarted() {
		if (ServiceController.isServiceRunning(GarmevioApp.getAppContext(), UpdateNotificationService.class.getName())) {
			if (mBinder != null) {
				mBinder.updateNotification();
			}
		}
	}
	
	public static void startPreview(NotificationSettings ns) {
		Context context = GarmevioApp.getAppContext();
		
		// With both the icon and the extra area off there is nothing to show, so the service is
		// stopped instead of previewed.
		if (!ns.mShowIcon && !ns.mShowMore) {
			stop();
		}
		else {
			if (!ServiceController.isServiceRunning(context, UpdateNotificationService.class.getName())) {
				Intent serviceLauncher = new Intent(context, UpdateNotificationService.class);
				context.bindService(serviceLauncher, mConnetion, Context.BIND_AUTO_CREATE);
			}
			// bindService connects later, so right after a fresh bind mBinder is still null and
			// this call applies no preview.
			if (mBinder != null) {
				mBinder.startPreview(ns);
			}
		}
	}

	public static void endPreview() {
		Context context = GarmevioApp.getAppContext();
		
		if (ServiceController.isServiceRunning(context, UpdateNotificationService.class.getName())) {
			if (mBinder != null) {
				mBinder.endPreview();
			}
		}
	}
	
	public static void stop() {
		Context context = GarmevioApp.getAppContext();
		
		if (ServiceController.isServiceRunning(context, UpdateNotificationService.class.getName())) {
			if (mBinder != null) {
				try {
					// Unbinding first drops this binding so that stopService can destroy the
					// service. Any exception from unbinding, such as when not bound, is ignored.
					context.unbindService(mConnetion);
				} catch (Exception ignored) {
                    // do nothing
				}
			}
			Intent serviceLauncher = new Intent(context, UpdateNotificationService.class);
			context.stopService(serviceLauncher);
		}
	}
}
