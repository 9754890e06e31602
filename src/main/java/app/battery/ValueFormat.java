/*
 * Maps record values to the strings used in exports and back again, so each parse method must
 * accept exactly what its matching toString writes. Plugged and status use BatteryManager
 * constants, the four flags use short on and off labels, and temperature follows the unit chosen
 * in settings.
 */
package app.battery;

import android.os.BatteryManager;

import ch.garmevio.battery.core.settings.Settings;

import app.battery.ui.TemperatureUtils;

import base.AppContext;

public abstract class ValueFormat {

    public static String pluggedToString(int value) {
        switch (value) {
            case 0:
                return "Unplugged";

            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";

            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";

            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "Wireless";

            default:
                // This text has no case in parsePlugged, so it reads back as 0.
                return "unknown(" + value + ")";
        }
    }

    /**
     * Exact, case-sensitive matching; "Unplugged" and any other text give 0.
     */
    public static int parsePlugged(String value) {
        switch (value) {
            case "AC":
                return BatteryManager.BATTERY_PLUGGED_AC;

            case "USB":
                return BatteryManager.BATTERY_PLUGGED_USB;

            case "Wireless":
                return BatteryManager.BATTERY_PLUGGED_WIRELESS;

            default:
                return 0;
        }
    }

    public static String statusToString(int value) {
        switch (value) {
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";

            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                return "Unknown";

            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";

            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not_Charging";

            default:
                // parseStatus has no case for this text, so it reads back as 0.
                return "unknown(" + value + ")";
        }
    }

    public static int parseStatus(String value) {
        switch (value) {
            case "Discharging":
                return BatteryManager.BATTERY_STATUS_DISCHARGING ;
            case "Unknown":
                return BatteryManager.BATTERY_STATUS_UNKNOWN;
            case "Full":
                return BatteryManager.BATTERY_STATUS_FULL;
            case "Charging":
                return BatteryManager.BATTERY_STATUS_CHARGING;
            case "Not_Charging":
                return BatteryManager.BATTERY_STATUS_NOT_CHARGING;
            default:
                // Unrecognised text gives 0, which differs from BATTERY_STATUS_UNKNOWN.
                return 0;
        }
    }

    public static String screenToString(boolean value) {
        return value ? "S on" : "S off";
    }

    public static boolean parseScreen(String value) {
        // An exact match is required, so any other text reads as off, and null throws.
        return value.equals("S on");
    }

    public static String wifiToString(boolean value) {
        return value ? "W on" : "W off";
    }

    public static boolean parseWifi(String value) {
        return value.equals("W on");
    }

    public static String mobileToString(boolean value) {
        return value ? "M on" : "M off";
    }

    public static boolean parseMobile(String value) {
        return value.equals("M on");
    }

    public static String bluetoothToString(boolean value) {
        return value ? "B on" : "B off";
    }

    public static boolean parseBluetooth(String value) {
        return value.equals("B on");
    }

    public static String temperatureToString(float value) {
        // A unit setting of 1 converts the value with celsiusToFahrenheit; any other setting
        // passes it through unchanged.
        return String.valueOf((Settings.getTemperatureUnit(AppContext.get()) == 1 ? TemperatureUtils.celsiusToFahrenheit(value) : value));
    }

    public static String[] csvHeaders() {
        // This order must match the field indices in UsageRecord.toFields and in readCsv.
        return new String[]{"Time", "Charge", "Voltage", "Electric Current", "Temperature", "Electric Charge", "Plugged", "Status", "Screen", "Wifi", "Mob.Int.", "Bluetooth"};
    }

}
