/*
 * Name/value pair for diagnostic lists, with constants naming each entry.
 */
package app.info;

/**
 * Auxiliary class to hold <name, value> pairs
 */
public class InfoItem {

    public String name;
    public String value;
    
    public static final String NOTIFICATION_ICON = "Notification";
    public static final String BATTERY_COLOR = "BatteryColor";
    public static final String AUDIO_ALERTS = "AudioAlerts";
    public static final String AUDIO_ALERTS_EXEC_METHOD = "AudioAlertsExecMethod";
    public static final String WIDGET = "Widgets";
    public static final String CALIBRATIONS_COUNT = "Calibrations";
    public static final String AUTO_OPEN = "AutoOpen";
    public static final String WALLPAPER = "Wallpaper";
    public static final String DATA_STABILITY = "DataStability";

    // Workers
    public static final String WORKERS = "Workers";
    public static final String AUDIO_ALERTS_HISTORY = "AudioAlertsHistory";

    public InfoItem(String name, Object value) {
        this.name = name;
        // Any value is stored through string concatenation, so null becomes "null" and a Boolean
        // true becomes "true".
        this.value= "" + value;
    }
}
