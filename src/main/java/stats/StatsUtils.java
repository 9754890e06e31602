package stats;

import android.os.Build;

/**
 * Helpers for the stored calibration results.
 */
public final class StatsUtils {

    private StatsUtils() {
    }

    /**
     * Names the device a result was measured on, e.g. "Google Pixel 7".
     */
    public static String getDeviceId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
