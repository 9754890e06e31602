/*
 * Converts between the platform's plug and status codes, the screen flag, and the English words
 * used in CSV files. The *ToStr methods are used when exporting and the strTo* methods when
 * importing. Matching is exact and case-sensitive. Words that are not recognized become 0 or
 * false, so codes exported as "unknown(n)" do not come back unchanged.
 */
package ch.garmevio.battery.core.usage;

import android.os.BatteryManager;

public class CsvImportExport {

    private static final String PLUGGED_NONE = "Unplugged";
    private static final String PLUGGED_AC = "AC";
    private static final String PLUGGED_USB = "USB";
    private static final String PLUGGED_WIRELESS = "Wireless";

    private static final String STATUS_UNKNOWN = "Unknown";
    private static final String STATUS_CHARGING = "Charging";
    private static final String STATUS_DISCHARGING = "Discharging";
    private static final String STATUS_NOT_CHARGING = "Not_Charging";
    private static final String STATUS_FULL = "Full";

    private static final String SCREEN_ON = "Screen on";
    private static final String SCREEN_OFF = "Screen off";


    // Labels for the CSV column titles.
    public static String[] getLabels() {
        // The order must match the field order of BatteryUsageRecord.toArray and the indexes read
        // in BatteryUsageManager.readCsv.
        return new String[]{"Time", "Charge", "Voltage", "Temperature", "Plugged", "Status", "Screen"};
    }


    // 'plug' code to string conversion methods

    public static String plugToStr(int plugged) {
        String plugged_str;
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugged_str = PLUGGED_AC;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugged_str = PLUGGED_USB;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugged_str = PLUGGED_WIRELESS;
                break;
            case 0:
                plugged_str = PLUGGED_NONE;
                break;
            default:
                // For example, code 8 is written as "unknown(8)", which strToPlug reads back as 0.
                plugged_str = "unknown(" + plugged + ")";
        }
        return plugged_str;
    }


    /**
     * Unrecognized text, including "unknown(n)", becomes 0, the unplugged code. A null argument
     * throws NullPointerException, as any switch on a null String does.
     */
    public static int strToPlug(String s) {
        int plugged;
        switch (s) {
            case PLUGGED_AC:
                plugged = BatteryManager.BATTERY_PLUGGED_AC;
                break;
            case PLUGGED_USB:
                plugged = BatteryManager.BATTERY_PLUGGED_USB;
                break;
            case PLUGGED_WIRELESS:
                plugged = BatteryManager.BATTERY_PLUGGED_WIRELESS;
                break;
            case PLUGGED_NONE:
            default:
                plugged = 0;
                break;
        }
        return plugged;
    }


    // 'status' code to string conversion methods

    public static String statusToStr(int status) {
        String status_str;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                status_str = STATUS_CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                status_str = STATUS_NOT_CHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                status_str = STATUS_DISCHARGING;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                status_str = STATUS_FULL;
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                status_str = STATUS_UNKNOWN;
                break;
            default:
                status_str = "unknown(" + status + ")";
                break;
        }
        return status_str;
    }


    public static int strToStatus(String s) {

    	int status;
        switch (s) {
            case STATUS_CHARGING:
                status = BatteryManager.BATTERY_STATUS_CHARGING;
                break;
            case STATUS_NOT_CHARGING:
                status = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
                break;
            case STATUS_DISCHARGING:
                status = BatteryManager.BATTERY_STATUS_DISCHARGING;
                break;
            case STATUS_FULL:
                status = BatteryManager.BATTERY_STATUS_FULL;
                break;
            case STATUS_UNKNOWN:
                status = BatteryManager.BATTERY_STATUS_UNKNOWN;
                break;
            default:
                // Unrecognized text becomes 0 rather than the code that "Unknown" maps to, so the
                // two cases stay distinct after import.
                status = 0;
        }

        return status;
    }


    // screen boolean to string conversion methods

    public static String screenToStr(boolean on) {
        return on ? SCREEN_ON : SCREEN_OFF;
    }


    /**
     * Only the exact text "Screen on" yields true; anything else, including "Screen off", gives
     * false.
     */
    public static boolean strToScreen(String s) {
        boolean scr_on;
        switch (s) {
            case SCREEN_OFF:
                scr_on = false;
                break;
            case SCREEN_ON:
                scr_on = true;
                break;
            default:
                scr_on = false;
                break;
        }
        return scr_on;
    }

}
