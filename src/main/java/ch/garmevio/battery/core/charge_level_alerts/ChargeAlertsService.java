/*
 * Raises an alert when the battery level crosses one of the user's alert percentages, upward while
 * plugged in or downward at any time. A foreground service receives BatteryState events from the
 * event bus. Each event is compared with the static lastBatteryLevel from the previous event,
 * which it then replaces. canAlert holds an alert back during configured quiet hours or while a
 * headset is connected, when those settings are enabled.
 */
package ch.garmevio.battery.core.charge_level_alerts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import eventbus.Subscribe;

import base.EventBusHelper;

import ch.garmevio.battery.core.settings.Settings;

import helpers.NotificationChannelHelper;

import java.util.Calendar;
import java.util.List;

import battery.BatteryState;

import alerts.ChargeAlertNotifier;

public class ChargeAlertsService extends Service
{
	// Variables	
	private static int lastBatteryLevel;


	///////////////////////////////////////////////////////////
	//
	// Battery data management  
	//
	///////////////////////////////////////////////////////////

	private static boolean canAlert(Context context)
	{
		boolean notifyInQuietHours = !(Settings.isQuietHoursEnabled(context) && isInQuietHours(context));
		boolean notifyWithHeadset = !(Settings.isMuteOnHeadsetEnabled(context) && isHeadsetConnected(context));

		return notifyInQuietHours && notifyWithHeadset;
	}


	private static void alertOnRisingThreshold(Context context, int battLevel) {
		List<Integer> percentages = Settings.getRisingAlertLevels(context);
		// Scans from the last entry back and stops at the first crossed threshold, so one event
		// gives at most one alert. Example: last 79, now 81, levels [80, 90]: 90 is not reached,
		// but 80 is, since 81 >= 80 and 79 < 80.
		for (int i = percentages.size() - 1; i >= 0; i--) {
			if (battLevel >= percentages.get(i) && lastBatteryLevel < percentages.get(i) && lastBatteryLevel != 0) {
				if (canAlert(context)) {
					new ChargeAlertNotifier(context, percentages.get(i)).show();
				}
				// The break runs even when canAlert blocked the alert, so a suppressed crossing is
				// not reported later.
				break;
			}
		}
	}


	private static void alertOnFallingThreshold(Context context, int battLevel) {
		List<Integer> percentages = Settings.getFallingAlertLevels(context);
		for (int i = percentages.size() - 1; i >= 0; i--) {
			if (battLevel <= percentages.get(i) && lastBatteryLevel > percentages.get(i) && lastBatteryLevel != 0) {
				if (canAlert(context)) {
					new ChargeAlertNotifier(context, percentages.get(i)).show();
				}
				break;
			}
		}
	}


	private static boolean isHeadsetConnected(Context context)
	{
		boolean isConnected = false;

		// Any failure while reading audio state counts as no headset, which lets the alert
		// through.
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			if (am != null) {
				boolean isOnBtHeadset = am.isBluetoothA2dpOn();
				boolean isOnWiredHeadset = am.isWiredHeadsetOn();
				isConnected = isOnBtHeadset || isOnWiredHeadset;
			}
		} catch (Exception ignored) {

		}

		return isConnected;
	}


	private static boolean isInQuietHours(Context context)
	{
		Calendar calNow = Calendar.getInstance();
		long millisSinceMidnight = millisSinceMidnight(calNow);
		long quietFrom = Settings.getQuietHoursBound(context, Settings.TimeRangeBound.FROM);
		long quietTo = Settings.getQuietHoursBound(context, Settings.TimeRangeBound.TO);

		// from < to means that quiet hours are between 0:00 and 24:00
		if (quietFrom < quietTo) {
			return millisSinceMidnight > quietFrom && millisSinceMidnight < quietTo;
		} else {
			// When from is not below to, the window wraps past midnight. Example: from 22:00
			// (79,200,000) to 07:00 (25,200,000): 23:00 (82,800,000) and 06:00 (21,600,000) are
			// quiet, while 12:00 is not.
			return millisSinceMidnight > quietFrom || millisSinceMidnight < quietTo;
		}
	}


	private static long millisSinceMidnight(Calendar cal)
	{
		// Milliseconds of the current second are dropped, so 13:05:30 gives 46,800,000 + 300,000 +
		// 30,000 = 47,130,000.
		long millis = 0;
		millis += cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L;  // hours
		millis += cal.get(Calendar.MINUTE) * 60 * 1000L;  // minutes
		millis += cal.get(Calendar.SECOND) * 1000L;  // seconds
		return millis;
	}


	private static void onBatteryChanged(Context context, BatteryState state) {
		int battLevel = state.getPercentage();
		boolean pluggedIn = state.getPlugged() != 0;

		if (battLevel > lastBatteryLevel && pluggedIn) {
			alertOnRisingThreshold(context, battLevel);
		}

		if (battLevel < lastBatteryLevel) {
			alertOnFallingThreshold(context, battLevel);
		}

		// Set after both checks so they compare against the previous reading, and set even when no
		// alert ran.
		lastBatteryLevel = battLevel;
	}

	public static void start(Context context) {
		Intent updServIntent = new Intent(context, ChargeAlertsService.class);

		try {
			ContextCompat.startForegroundService(context, updServIntent);
		} catch (Exception ignored) {

		}
	}


	public static void stop(Context context) {
		Intent updServIntent = new Intent(context, ChargeAlertsService.class);
		context.stopService(updServIntent);
	}

	///////////////////////////////////////////////////////////
	//
	// Service lifecycle
	//
	///////////////////////////////////////////////////////////

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannelHelper.startForegroundWithChannel(this);
		} else {
			startForeground(0, null);
		}
		EventBusHelper.register(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


    ///////////////////////////////////////////////////////////
    //
    // Messages from other parts of the app
    //
    ///////////////////////////////////////////////////////////

	@SuppressWarnings("unused")
    @Subscribe
    public void onEvent(BatteryState state) {
		onBatteryChanged(this, state);
    }
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY has the system recreate the service after it is killed, so monitoring
		// resumes without another start call.
		return START_STICKY;
	}
}
