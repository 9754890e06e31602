package app.battery.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import base.AppContext;

/**
 * Reads the current battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryUtils {

    /** Above this battery temperature (tenths of a degree, 45.0 C) a test would heat it further. */
    private static final int MAX_SAFE_TEMPERATURE = 450;

    private BatteryUtils() {
    }

    private static Intent getBatteryIntent() {
        return AppContext.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * True while the battery is not hotter than 45 C; true as well when no reading is there.
     */
    public static boolean isSafeToTest() {
        Intent intent = getBatteryIntent();
        return intent == null || intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) <= MAX_SAFE_TEMPERATURE;
    }

    /**
     * Any plug source counts as charging.
     */
    public static boolean isCharging() {
        Intent intent = getBatteryIntent();
        return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
