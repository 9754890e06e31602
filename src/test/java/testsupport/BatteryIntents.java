/*
 * Builds the battery-change broadcasts that the tests send, with only the charge level, plug type
 * and status left to the caller.
 */
package testsupport;

import android.content.Intent;
import android.os.BatteryManager;

/** The system's ACTION_BATTERY_CHANGED broadcast as the tests send it: a healthy Li-ion battery at 30.0 C and 4.1 V. */
public final class BatteryIntents {

    /**
     * The class only holds static helpers, so it is never instantiated.
     */
    private BatteryIntents() {
    }

    /**
     * The scale is 100, so level is a percentage, for example 42 means 42 %. Temperature is in
     * tenths of a degree (300 is 30.0 C) and voltage in millivolts (4100 is 4.1 V).
     */
    public static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    /** Charging on USB. */
    public static Intent usb(int level) {
        // Example: usb(80) gives an 80 % battery that is plugged into USB and charging.
        return battery(level, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
    }
}
