/*
 * Logs battery usage snapshots to BatteryUsageDatabase and can open the main activity when a
 * charger is connected. Each BatteryState event from the event bus becomes a record built on a
 * single-thread executor, then published and saved on the main looper. Connectivity and Bluetooth
 * state broadcasts rebuild the latest record with fresh screen, connectivity and GPS flags. A
 * record is inserted only when it differs from the last saved one in the fields isRecordDifferent
 * compares. The service runs in the foreground and, when destroyed, broadcasts a restart request
 * to Restarter.
 */
package ch.garmevio.battery.core.usage;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import application.ApplicationHolder;

import eventbus.Subscribe;

import ch.garmevio.battery.core.services.Restarter;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.tools.Tools;

import helpers.NotificationChannelHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import battery.BatteryState;

import base.EventBusHelper;
import base.MainActivityProvider;

import records.BatteryUsageRecord;

public class BatteryUsageService extends Service {

	/**
	 * Both managers are static and looked up once, on first use, from whichever context calls
	 * first.
	 */
	private static PowerManager powerManager;
	private static LocationManager locationManager;
    /**
     * latestRecord is the newest record built from a battery event. lastSavedRecord is the last
     * one inserted and is what new records are compared against, so an unsaved change keeps being
     * measured against the older saved row.
     */
    private static BatteryUsageRecord latestRecord, lastSavedRecord;
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * -1 means no plug state has been seen yet, so the first event only records the state.
     */
    private static int lastPluggedState = -1;


	///////////////////////////////////////////////////////////
	//
	// Battery data management  
	//
	///////////////////////////////////////////////////////////

	private static void updateRecordInBackground(Context context, BatteryState batteryState) {
        // One shared single-thread executor builds the records off the main thread, in event
        // order.
        Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			// This runs in a separate thread
            createRecord(batteryState, context, handler);
		});
	}

	private void refreshRecord(Context context) {
        if (latestRecord != null) {
            // Starts from the last battery-driven record, so battery readings come from that event
            // while time, screen and toggle flags are current. latestRecord itself is left
            // unchanged. Before the first battery record is published, there is nothing to
            // refresh.
            BatteryUsageRecord record = new BatteryUsageRecord(latestRecord);
            record.timestamp = System.currentTimeMillis();
            record.screenOn = getPowerManager(context).isScreenOn();
            record.wifiEnabled = Tools.isWifiEnabled();
            record.bluetoothEnabled = Tools.isBluetoothEnabled();
            record.mobileDataEnabled = Tools.isMobileDataEnabled();
            record.gpsEnabled = Tools.isGpsEnabled(getLocationManager(context));
            saveIfChanged(context, record);
        }
    }

    private static void saveIfChanged(Context context, BatteryUsageRecord record) {
        boolean shouldSave = isRecordDifferent(lastSavedRecord, record);
        if (shouldSave) {
            // Only differing records are inserted. lastSavedRecord moves only here, so the next
            // record is compared with this one.
            BatteryUsageDatabase.getInstance(context).insert(record);
            lastSavedRecord = record;
        }
    }

    private static LocationManager getLocationManager(Context context) {
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager;
	}

	private static PowerManager getPowerManager(Context context) {
		if (powerManager == null) {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
		return powerManager;
	}


	private static void createRecord(BatteryState batteryState, Context context, Handler handler) {
		// Built off the main thread. Publishing and saving are posted to the main looper, where the
		// receivers also call refreshRecord, so latestRecord, inserts and lastSavedRecord change on
		// one thread.
		BatteryUsageRecord record = new BatteryUsageRecord(System.currentTimeMillis(), batteryState.getLevel(), batteryState.getVoltage(),
                batteryState.getWattage(context), batteryState.getTemperature(), batteryState.getAverageCurrent(context),
                batteryState.getStatus(), batteryState.getHealth(), getPowerManager(context).isScreenOn(),
                Tools.isWifiEnabled(), Tools.isBluetoothEnabled(), Tools.isMobileDataEnabled());
        record.gpsEnabled = Tools.isGpsEnabled(getLocationManager(context));
        // Publish and save on the main thread
        handler.post(() -> {
            // Set before saving so saveLatestRecord sees the record just built.
            latestRecord = record;
            saveLatestRecord(context);
        });
	}


	private static void onBatteryEvent(Context context, BatteryState batteryState){
        // The snapshot is only queued here. The plug check runs right away on the calling thread
        // and does not wait for it.
        updateRecordInBackground(context, batteryState);

        int plugged = batteryState.getPlugged();
        if (plugged != lastPluggedState) {
        	handlePluggedChange(context, plugged);
        }
	}

    private static void handlePluggedChange(Context context, int plugged) {
        // If just plugged in, check settings and launch activity if required
        // If just plugged out, do nothing
        if (lastPluggedState >= 0) {
            if (plugged != 0 && plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                if (Settings.isLaunchOnAcEnabled(context)) {
                    launchActivity(context);
                }
            }
            else if (plugged != 0 && plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                if (Settings.isLaunchOnUsbEnabled(context)) {
                    launchActivity(context);
                }
            }
            else if (plugged != 0 && plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                if (Settings.isLaunchOnWirelessEnabled(context)) {
                    launchActivity(context);
                }
            }
        }

        lastPluggedState = plugged;
    }

    private static void launchActivity(Context context) {
        // Nothing opens while the device is locked.
        if (context != null && !Tools.isDeviceLocked(context) ) {
            Class cls = ((MainActivityProvider) ApplicationHolder.getApplication()).getMainActivityClass();
            if (cls != null) {
                Intent uiIntent = new Intent(context, cls);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
                // SINGLE_TOP clears activities above an existing instance and delivers the intent
                // to it rather than creating another. The extra tells the activity it was opened
                // by a plug event.
                uiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                uiIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                uiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uiIntent.putExtra("EXTRA_BOOLEAN_LAUNCHED_WHEN_PLUGGED", true);
                context.startActivity(uiIntent);
            }
        }
    }


    ///////////////////////////////////////////////////////////
	//
	// Receivers
	//
	///////////////////////////////////////////////////////////

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity broadcast refreshes the flags.
            refreshRecord(context);
        }
    };

    private static boolean isRecordDifferent(BatteryUsageRecord r1, BatteryUsageRecord r2) {
        // A null new record is never saved, and the first record seen is always saved. Voltage,
        // wattage, temperature, current, health and timestamp are not compared, so a change in
        // only those adds no row.
        if (r2 == null) return false;
        if (r1 == null) return true;
        // All battery behaviour related data
        return BatteryState.hasLevelChanged(r1.level, r2.level) || r1.status != r2.status || r1.screenOn != r2.screenOn
                || r1.wifiEnabled != r2.wifiEnabled || r1.bluetoothEnabled != r2.bluetoothEnabled || r1.mobileDataEnabled != r2.mobileDataEnabled
                || r1.gpsEnabled != r2.gpsEnabled;
    }

    private static void saveLatestRecord(Context context) {
        saveIfChanged(context, latestRecord);
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The null check covers broadcasts without an action.
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // refresh on every bluetooth state change
                refreshRecord(context);
            }
        }};

    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
    }

    private void registerConnectivityReceiver() {
        IntentFilter connectivityIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityIntentFilter);
    }

    private void unregisterBluetoothReceiver() {
        unregisterReceiver(bluetoothReceiver);
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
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
            // Entering the foreground here meets the rule that a service started with
            // startForegroundService must call startForeground soon after starting.
            NotificationChannelHelper.startForegroundWithChannel(this);
        } else {
            startForeground(0, null);
        }
        EventBusHelper.register(this);
        registerConnectivityReceiver();
        registerBluetoothReceiver();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusHelper.unregister(this);
		// Unregister listeners
        unregisterConnectivityReceiver();
        unregisterBluetoothReceiver();
        // Broadcast restart intent
        Intent restartIntent = new Intent();
		// The restart broadcast is sent on every destroy, including one caused by stop, and is
		// addressed explicitly to Restarter.
		restartIntent.setAction("restartservice");
		restartIntent.setClass(this, Restarter.class);
		sendBroadcast(restartIntent);
	}


	public static void start(Context context) {
		Intent updServIntent = new Intent(context, BatteryUsageService.class);

		try {
			// Exceptions from starting are swallowed, so the caller gets no sign of failure.
			ContextCompat.startForegroundService(context, updServIntent);
		} catch (Exception ignored) {

		}
	}


	public static void stop(Context context) {
		Intent updServIntent = new Intent(context, BatteryUsageService.class);
		context.stopService(updServIntent);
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
    public void onEvent(BatteryState batteryState) {
		onBatteryEvent(this, batteryState);
    }


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY has the system recreate the service after it is killed.
		return START_STICKY;
	}
}
