/*
 * Background service that watches battery updates and runs a ChargeAlertsExecutor when the level
 * crosses a configured charge or discharge threshold. onCreate registers a BatteryReceiver with
 * this service as listener, and onDestroy unregisters it. Each update compares the new percentage
 * with mPrevious: rising levels while plugged in are checked against charge thresholds, falling
 * levels against discharge thresholds, and the night-silence and headphone settings can suppress
 * the alert. The static start and stop methods run or end the service.
 */
package ch.garmevio.battery.core.widgets;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.battery.core.tools.BatteryReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ChargeAlertsService extends Service
	implements ch.garmevio.battery.core.tools.BatteryReceiver.OnBatteryChangeListener {

	private static final long	SECOND	= 1000;
	private static final long	MINUTE	= 60 * SECOND;
	private static final long	HOUR	= 60 * MINUTE;

	/**
	 * Last percentage seen; it is 0 until the first update, and the threshold checks require it to
	 * be nonzero, so the first reading only primes it and never alerts.
	 */
	private int mPrevious;

	private BatteryReceiver mBatteryReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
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
		mBatteryReceiver.unregisterReceiver(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	public static void start(Context context) {
		Intent serviceLauncher = new Intent(context, ChargeAlertsService.class);
		context.startService(serviceLauncher);
	}

	public static void stop(Context context) {
		Intent serviceLauncher = new Intent(context, ChargeAlertsService.class);
		context.stopService(serviceLauncher);
	}

	@Override
	public void onBatteryChanged(BatteryInformation batteryInfo) {
		int current = batteryInfo.getBatteryValueAsPercents();
		// Charge thresholds are checked only while plugged in (getPlugged nonzero), discharge
		// thresholds regardless of the plug; mPrevious is updated after both checks so they
		// compare the old and new level.
		if ( current > mPrevious && batteryInfo.getPlugged() != 0 )
			checkChargeReach( current );
		if ( current < mPrevious )
			checkDischargeReach( current );
		mPrevious = current; 
	}

	private void checkChargeReach(int current) {
		List<Integer> list = Settings.getChargeAlerts_SortedAsc( this );
		// Walks from the end of the list towards the start; the first threshold that the previous
		// level was below and the current level reaches fires one alert and stops the loop, e.g.
		// thresholds 80 and 90 with previous 79 and current 91 alert only for 90.
		for( int i=list.size()-1; i>=0; --i ) {
			if ( current >= list.get(i) && mPrevious < list.get(i) && mPrevious != 0 ) {
				if ( allowedByContitions() ) {
					ChargeAlertsExecutor executor = new ChargeAlertsExecutor( this, list.get(i) );
					executor.execute();
				}
				// The loop stops even when the conditions suppress the alert, so a muted crossing
				// never falls through to another threshold.
				break;
			}
		}
	}

	private void checkDischargeReach(int current) {
		List<Integer> list = Settings.getDischargeAlerts_SortedDesc( this );
		for( int i=list.size()-1; i>=0; --i ) {
			// Fires for the first entry, taken from the end of the list, that the previous level
			// was above and the current level is at or below.
			if ( current <= list.get(i) && mPrevious > list.get(i) && mPrevious != 0 ) {
				if ( allowedByContitions() ) {
					ChargeAlertsExecutor executor = new ChargeAlertsExecutor( this, list.get(i) );
					executor.execute();
				}
				break;
			}
		}
	}

	/**
	 * Each condition blocks the alert only when its own setting is on.
	 */
	private boolean allowedByContitions() {
		boolean allowed_by_time = true;
		boolean allowed_by_headphones = true;
		if ( Settings.getAlertNightSilence( this ) && isNightSilenceTime() )
			allowed_by_time = false;
		if ( Settings.getAlertHeadphonesSilence( this ) && isHeadphonesConnected() )
			allowed_by_headphones = false;
		return allowed_by_time && allowed_by_headphones; 
	}

	private boolean isNightSilenceTime() {
		Calendar calendar = GregorianCalendar.getInstance();
		// Current time as milliseconds since midnight, e.g. 22:30:00 gives 22*3600000 + 30*60000 =
		// 81,000,000, which is compared directly with the two stored silence times.
		long actual = calendar.get(Calendar.HOUR_OF_DAY) * HOUR + calendar.get(Calendar.MINUTE) * MINUTE
				+ calendar.get(Calendar.SECOND) * SECOND;
		long start = Settings.getAlertSilenceTime( this, Settings.SilenceTime.FROM );
		long end = Settings.getAlertSilenceTime( this, Settings.SilenceTime.TO );
		// The silence interval may wrap around midnight
		if (start < end) return actual > start && actual < end;
		else return actual > start || actual < end;
	}

	private boolean isHeadphonesConnected() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Counts A2DP audio or a wired headset as headphones; a null AudioManager counts as none.
		return am != null && (am.isBluetoothA2dpOn() || am.isWiredHeadsetOn());
	}

}
