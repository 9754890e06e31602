/*
 * Subclasses get battery broadcasts only while in the foreground: the shared BatteryInfo receiver
 * is registered on resume and unregistered on pause.
 */
package ch.garmevio.battery.core;

import androidx.fragment.app.FragmentActivity;

import ch.garmevio.battery.core.tools.BatteryInfo;

public class BatteryReceiverFragmentActivity extends FragmentActivity {
	
	protected void onResume() {
		super.onResume();
		BatteryInfo.getInstance().registerReceiver(this);
	}

	protected void onPause() {
		super.onPause();
		BatteryInfo.getInstance().unregisterReceiver(this);
	}
	
}
