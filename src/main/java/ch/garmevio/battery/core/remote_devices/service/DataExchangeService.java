/*
 * Android service that keeps remote devices in sync with the battery. onCreate registers it for
 * battery, network and activity callbacks and starts a periodic loop; onDestroy removes the loop
 * and the listeners. Battery callbacks call RemoteDeviceManager.syncBatteryStatus(true) only when
 * the status has changed. The timed loop calls syncBatteryStatus(false). Network and activity
 * callbacks refresh the remote devices.
 */
package ch.garmevio.battery.core.remote_devices.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import ch.garmevio.battery.core.MainActivityProvider;
import ch.garmevio.battery.core.remote_devices.config.SyncConfig;
import ch.garmevio.battery.core.remote_devices.manager.RemoteDeviceManager;
import ch.garmevio.battery.core.remote_devices.receiver.ActivityChangeReceiver;
import ch.garmevio.battery.core.remote_devices.receivers.NetworkChangeReceiver;
import ch.garmevio.battery.core.widgets.ServiceUtils;
import ch.garmevio.common.tools.BatteryMonitor;
import ch.garmevio.common.tools.BatteryStatus;

/**
 * Keeps remote devices in sync: pushes the battery status when it changes,
 * periodically, and on network or activity changes.
 */
public class DataExchangeService extends Service implements
		NetworkChangeReceiver.NetworkChangeListener, ActivityChangeReceiver.ActivityChangeListener,
		BatteryMonitor.BatteryStatusListener {

	/**
	 * Static, so the previous reading is kept across service instances in the same process; null
	 * until the first callback.
	 */
	private static BatteryStatus lastStatus;
	private Handler handler;

	private BatteryMonitor batteryMonitor;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onBatteryStatusChanged(final BatteryStatus status) {
		
		if(lastStatus==null){
			// The first reading only sets the baseline and triggers no sync.
			lastStatus = status;
		}else{
			
			// For example, level 50 to 49 with the same plug and status values counts as a change
			// and forces a sync.
			if(lastStatus.getLevel() != status.getLevel() || 
					lastStatus.getPlugged() != status.getPlugged() || 
					lastStatus.getStatus() != status.getStatus()){
				
				RemoteDeviceManager.getInstance().syncBatteryStatus(true);
			}
			
			lastStatus = status;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting refresh runnable so it does not keep running after destruction.
		handler.removeCallbacksAndMessages(null);
		batteryMonitor.unregister(getApplicationContext());
		NetworkChangeReceiver.removeListener(this);
		ActivityChangeReceiver.removeListener(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		batteryMonitor = new BatteryMonitor();
		batteryMonitor.register(getApplicationContext(), this);
		
		NetworkChangeReceiver.addListener(this);
		ActivityChangeReceiver.addListener(this);
		
		scheduleRefresh();
		startForeground(0, null);
	}

	@Override
	public void onNetworkChanged() {
		RemoteDeviceManager.getInstance().refreshRemoteDevices(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public static void start(Context context) {
		// Skips startService when ServiceUtils reports the service as already running.
		if (!ServiceUtils.isServiceRunning(context,
				DataExchangeService.class.getName())) {
			context.startService(new Intent(context,
					DataExchangeService.class));
		}
	}

	@Override
	public void onActivityChanged(Class activityClass) {
		// Only the main activity class triggers a forced refresh; other activities are ignored.
		if (activityClass.equals(MainActivityProvider.getMainActivityClass())){
			RemoteDeviceManager.getInstance().refreshRemoteDevices(true);
		}
	}
	
	private void scheduleRefresh() {
		// Handler is bound to the calling thread's Looper, so the runnable runs on the thread that
		// called onCreate.
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RemoteDeviceManager.getInstance().syncBatteryStatus(false);
				// Reposts itself, so the sync repeats every REFRESH_INTERVAL until onDestroy
				// removes the callbacks.
				handler.postDelayed(this, SyncConfig.REFRESH_INTERVAL);
			}
		}, SyncConfig.REFRESH_INTERVAL);
	}
}
