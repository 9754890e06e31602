/*
 * Static helpers that start or stop each background service to match the app's current state.
 * checkAllServices runs four checks in turn: the widget update service runs only while a widget
 * instance exists, the notification service while either notification setting is on, and the
 * charge alerts service while any alert level is enabled, while the usage service is always
 * started. isServiceRunning looks up a service by class name among those running in this process.
 */
package ch.garmevio.battery.core.widgets;

import android.app.ActivityManager;
import android.content.Context;

import ch.garmevio.battery.core.notifications.UpdateNotificationServiceController;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.usage.BatteryUsageService;

import java.util.List;

public class ServiceController {

	public static void checkAllServices(Context ctx) {
		checkWidgetService( ctx );
		checkNotificationService( ctx );
		checkChargeAlertsService( ctx );
		checkBatteryUsageService( ctx );
	}

	public static void checkWidgetService(Context context) {
		if ( WidgetProviderBase.hasWidgetInstances( context ) )
			UpdateWidgetService.start( context );
		else
			UpdateWidgetService.stop( context );
	}

	public static void checkNotificationService(Context context) {
		if ( Settings.getNotificationIconOn( context )
			|| Settings.getNotificationMoreOn( context ) ) {
			UpdateNotificationServiceController.startOrUpdate();
		} else {
			UpdateNotificationServiceController.stop();
		}
	}
	
	public static void checkChargeAlertsService(Context context) {
		if ( Settings.hasEnabledAlertLevels( context ) )
			ChargeAlertsService.start( context );
		else
			ChargeAlertsService.stop( context );
	}

	public static void checkBatteryUsageService(Context context) {
		BatteryUsageService.start( context );
	}

	public static boolean isServiceRunning(Context context, String serviceClassName){
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, not a capped number.
		List<ActivityManager.RunningServiceInfo> rs = manager.getRunningServices(Integer.MAX_VALUE);
		if (rs!=null) {
			for (ActivityManager.RunningServiceInfo service : rs) {
				// Matching on pid limits the result to services running in this process.
				if (service.pid == android.os.Process.myPid() && service.service.getClassName().equals(serviceClassName)) {
					return true;
				}
			}
		}
		return false;
	}

}
