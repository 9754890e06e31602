/*
 * Base for screens that follow battery changes: a new BatteryReceiver is registered with this
 * activity as listener on each resume and unregistered on pause, so subclass
 * OnBatteryChangeListener callbacks arrive only while the screen is in the foreground.
 */
package ch.garmevio.battery.core;

import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.battery.core.tools.BatteryReceiver;

abstract public class BatteryReceiverActivity extends SMTBaseActivity implements BatteryReceiver.OnBatteryChangeListener {

    //------------------------------------------------------------------------------------------

    private BatteryReceiver mBatteryReceiver;

    //------------------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        //------------------
        mBatteryReceiver = new BatteryReceiver();
        // The activity serves as both the context and the listener.
        mBatteryReceiver.registerReceiver(this, this);
        //------------------
    }

    @Override
    protected void onPause() {
        super.onPause();
        //------------------
        mBatteryReceiver.unregisterReceiver(this);
        //------------------
    }

    //------------------------------------------------------------------------------------------

}
