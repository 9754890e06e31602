/*
 * Runs a sticky background service that listens for battery changes, logs each one as a usage
 * record and can open the app's home screen when a charger is connected. In onCreate it registers
 * a BatteryReceiver, which then calls onBatteryChanged. Each call builds a record with the current
 * time and screen state and hands it to the shared BatteryUsageManager. It then compares the plug
 * state with the last one seen to decide whether a plug change happened. The static start and stop
 * helpers are how callers control the service.
 */
package ch.garmevio.battery.core.widgets;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;

import ch.garmevio.battery.core.Settings;
import ch.garmevio.battery.core.usage.BatteryUsageManager;
import ch.garmevio.battery.core.usage.BatteryUsageRecord;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.battery.core.tools.BatteryReceiver;
import ch.garmevio.common.tools.Tools;

public class BatteryUsageService extends Service implements BatteryReceiver.OnBatteryChangeListener {
	
	private BatteryReceiver mBatteryReceiver;
	private PowerManager mPowerManager;
	/**
	 * Starts at -1, so the first battery report always counts as a plug change. onPlugChange only
	 * stores that first state and opens nothing, because a charger already present at service
	 * start is not a new connection.
	 */
	private int mLastPluggedState=-1;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		mBatteryReceiver = new BatteryReceiver();
		mBatteryReceiver.registerReceiver(getApplicationContext(), this);
		
		startForeground(0, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters with the same application context that onCreate used to register.
		mBatteryReceiver.unregisterReceiver(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, so logging
		// resumes without another start call.
		return START_STICKY;
	}
	
	public static void start(Context context) {
		Intent serviceLauncher = new Intent(context, BatteryUsageService.class);
        context.startService(serviceLauncher);
	}

	public static void stop(Context context) {
		Intent serviceLauncher = new Intent(context, BatteryUsageService.class);
		context.stopService(serviceLauncher);
	}

	@Override
	public void onBatteryChanged(BatteryInformation data) {
		BatteryUsageRecord record = new BatteryUsageRecord(System.currentTimeMillis(), data.getChargeLevel(), data.getVoltage(), data.getTemperature(), data.getPlugged(), mPowerManager.isScreenOn());
		BatteryUsageManager.getInstance(this).addRecord(record);
		
		if (data.getPlugged() != mLastPluggedState) {
			onPlugChange(data.getPlugged());
		}
	}

	private void onPlugChange(int newState) {
		// Only a change into a plugged state from an already known state can open the home screen;
		// unplugging (0) and the first report are just stored. Example: -1 then AC stores AC
		// silently, while a later 0 then USB opens home if the USB setting is on.
		if (mLastPluggedState >= 0 && newState != 0) {
			if (newState == BatteryManager.BATTERY_PLUGGED_AC) {
				if (Settings.getOpenWhenConnectingAC(this)) {
					openHome();
				}
			}
			else if (newState == BatteryManager.BATTERY_PLUGGED_USB) {
				if (Settings.getOpenWhenConnectingUSB(this)) {
					openHome();
				}
			}
			else if (newState == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				if (Settings.getOpenWhenConnectingWireless(this)) {
					openHome();
				}
			}
		}
		mLastPluggedState = newState;
	}
	

	private void openHome() {
		// Does nothing when the app is already in the foreground, so an open app is not
		// relaunched.
		if (!Tools.isAppOnForeground(this)) {
    		Class<?> homeClass = GarmevioApp.getAppContext().getHomeClass();
    		Intent intent = new Intent(this, homeClass);
    		// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP together
    		// with SINGLE_TOP reuses an existing home activity instead of stacking a new one.
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// Marks the launch as caused by a plug event for the receiving activity.
    		intent.putExtra("EXTRA_BOOLEAN_RUNNED_WHEN_PLUGGED", true);
    		startActivity(intent);
		}
	}
}
