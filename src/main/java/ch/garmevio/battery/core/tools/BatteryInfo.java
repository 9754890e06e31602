/*
 * Holds the latest battery broadcast and derives readable values from it. One BroadcastReceiver,
 * registered and unregistered by calling contexts, copies each ACTION_BATTERY_CHANGED intent into
 * mIntent and then notifies every listener in insertion order. All getters read from that stored
 * copy. Callers normally share the lazily created singleton, while createNewInstance gives an
 * independent object with its own receiver and listener list. Until the first broadcast arrives
 * the stored intent is empty, so isDataAvailable reports false.
 */
package ch.garmevio.battery.core.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class BatteryInfo {

	/**
	 * Created on the first getInstance call and shared by every later caller of that method.
	 */
	private static BatteryInfo mInstance;
	
	private float mSimulationValue;
	private Intent mIntent;
	private List<OnBatteryUpdateListener> mListeners = new ArrayList<OnBatteryUpdateListener>();
	
	/**
	 * The same receiver object is passed to register and unregister, which is what lets
	 * unregisterReceiver match it. The copy constructor stores a separate Intent instead of
	 * holding the one passed in.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			mIntent = new Intent(intent);

			for (OnBatteryUpdateListener listener : mListeners) {
				listener.onUpdate(BatteryInfo.this);
			}
		};
	};

	/**
	 * Double-checked lazy creation: the unlocked test skips the lock once an instance exists, and
	 * the second test inside the lock stops two threads that both saw null from creating two
	 * instances.
	 */
	public static BatteryInfo getInstance() {
		if (mInstance == null) {
			synchronized (BatteryInfo.class) {
				if (mInstance == null) {
					mInstance = new BatteryInfo();
				}
			}
		}
		return mInstance;
	}	
	
	/**
	 * Returns an object unrelated to the singleton, with its own receiver and an empty listener
	 * list.
	 */
	public static BatteryInfo createNewInstance() {
		return new BatteryInfo();
	}
 
	/**
	 * Starts with an empty intent so getters have an object to read. It carries no level extra, so
	 * isDataAvailable is false until a broadcast is stored.
	 */
	private BatteryInfo() {
		mIntent = new Intent();
	}
	
	public void simualtionSetToFullCharge() {
	}
	
	/**
	 * Battery-changed broadcasts are sticky, so registering delivers the latest one at once
	 * instead of waiting for the next battery change.
	 */
	public void registerReceiver(Context ctx) {
		final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		ctx.registerReceiver(mReceiver, ifilter);  
	}
	
	/**
	 * Unregistering a receiver that is not registered with this context throws
	 * IllegalArgumentException. Swallowing it lets onPause call this unconditionally.
	 */
	public void unregisterReceiver(Context ctx) {
		try {
			ctx.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// Receiver not registered
		}
	}
	
	/**
	 * A duplicate add is ignored. When data already exists, the new listener is called at once
	 * rather than waiting for the next broadcast.
	 */
	public void addListener(OnBatteryUpdateListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
			if (isDataAvailable()) {
				listener.onUpdate(this);
			}
		}
	}
	
	public void removeListener(OnBatteryUpdateListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}
	
	/**
	 * True only once a stored intent carries the level extra.
	 */
	public boolean isDataAvailable() {
		return (mIntent != null && mIntent.hasExtra(BatteryManager.EXTRA_LEVEL));
	}
	
	/**
	 * 
	 * @return a value between 0.0 and 1.0
	 */
	public float getBatteryValue() {
		
        // On Motorola devices the kernel charge_counter file is read first as a percentage, so 57
        // gives 0.57. A missing file, a value outside 1..100, or any read or parse failure falls
        // back to level/scale from the intent, e.g. 45 of 100 gives 0.45. Before any broadcast
        // both extras default to 0, and 0f/0f gives NaN.
        try {
            // on Motorola phones the charge counter file may be missing or hold invalid values
            if (Build.MANUFACTURER.toLowerCase().equals("motorola")) {
            	final File f = new File("/sys/class/power_supply/battery/charge_counter");
                if (f.exists()) {
                    final RandomAccessFile reader = new RandomAccessFile("/sys/class/power_supply/battery/charge_counter", "r");
                    final int val = Integer.parseInt(reader.readLine());
                    reader.close();

                    // only accept values in the range 1..100
                    if (val <= 100 && val > 0) {
                        return (float)val/100f;
                    }
                }
            }
        } catch (Exception e) {
        	// fall back to the level reported by the intent
        }
		
		return (float)getLevel() / (float)getLevelMax();
	}

	/**
	 * Math.round rounds half up: 0.456 becomes 45.6 and then 46.
	 */
	public int getBatteryValueAsPercents() {
		return Math.round(100f * getBatteryValue());
	}
	
	public boolean hasBattery() {
		return mIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
	}
	
	public int getHealth() {
		return mIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
	}
	
	public int getLevel() {
		return mIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}

	public int getLevelMax() {
		return mIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	}
	
	public int getPlugged() {
		return mIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
	}

	public int getStatus() {
		return mIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
	}
	
	public String getTechnology() {
		return mIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	}
	
	/**
	 * The runtime type of the extra is checked first. Float and double values are returned
	 * unchanged, while an int is taken as tenths of a degree, so 285 becomes 28.5. getExtras() is
	 * null on the empty initial intent, so call this only after isDataAvailable() is true.
	 */
	public float getTemperature() {
		final Object temp = mIntent.getExtras().get(BatteryManager.EXTRA_TEMPERATURE);
        if (temp instanceof Float) {
            return mIntent.getFloatExtra(BatteryManager.EXTRA_TEMPERATURE, 0f);
        } else if (temp instanceof Double) {
            return (float)mIntent.getDoubleExtra(BatteryManager.EXTRA_TEMPERATURE, 0d);
        } else {
        	return (float)mIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        }
	}

	/**
	 * 
	 * @return Battery voltage in volts; integer values above 100 are treated as millivolts
	 */
	public float getVoltage() {
		// Uses the same type dispatch as getTemperature. An int above 100 is read as millivolts,
		// so 4150 becomes 4.15, while 100 or less is kept as volts, so 4 stays 4.0. Float and
		// double values are never scaled.
		final Object voltageExtra = mIntent.getExtras().get(BatteryManager.EXTRA_VOLTAGE);
        float voltage = 0f;
        if (voltageExtra instanceof Float) {
            voltage = mIntent.getFloatExtra(BatteryManager.EXTRA_VOLTAGE, 0f);
        } else if (voltageExtra instanceof Double) {
            voltage = (float)mIntent.getDoubleExtra(BatteryManager.EXTRA_VOLTAGE, 0d);
        } else {
        	voltage = mIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        	if (voltage > 100) {
        		voltage /= 1000f;
        	}
        }
        return voltage;
	}
	
	/**
	 * Called with the BatteryInfo on each stored broadcast, and once on add when data already
	 * exists.
	 */
	public interface OnBatteryUpdateListener {
		void onUpdate(BatteryInfo batteryInfo);
	}
	
	/**
	 * Drives listeners with a falling value: starting at 1, it subtracts 0.05 once a second,
	 * clamps at 0 and then stops, so a run lasts about 20 steps. onProgressUpdate runs on the UI
	 * thread, so listeners are called there rather than on the worker thread.
	 */
	private class SimulationTask extends AsyncTask<Void, Void, Void>{
	 
		@Override
		protected Void doInBackground(Void... arg0) {
			mSimulationValue = 1f;
			boolean cont = true;
			while (cont) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				mSimulationValue += -0.05f;
				if (mSimulationValue < 0f) {
					mSimulationValue = 0f;
					cont = false;
				}
				if (mSimulationValue > 1f) {
					mSimulationValue = 1f;
					cont = false;
				}
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			for (OnBatteryUpdateListener listener : mListeners) {
				listener.onUpdate(BatteryInfo.this);
			}
		} 
	}
	
}
