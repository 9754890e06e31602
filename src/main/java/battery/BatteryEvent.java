package battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * One battery state, read from an ACTION_BATTERY_CHANGED intent and posted on the EventBus.
 * Levels are fractions from 0.0 to 1.0; temperature is in degrees Celsius, voltage in volts.
 */
public class BatteryEvent {

    private float level;
    private int plugged;
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private int health;
    private float temperature;
    private float voltage;
    private String technology;

    public BatteryEvent() {
    }

    public BatteryEvent(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: level 57 of scale 100 gives 0.57.
        level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) scale : 0f;
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        Bundle extras = intent.getExtras();
        Object temp = extras != null ? extras.get(BatteryManager.EXTRA_TEMPERATURE) : null;
        // Integer temperatures come in tenths of a degree, so 275 is 27.5 C.
        temperature = temp instanceof Number ? (temp instanceof Integer ? ((Integer) temp) / 10f : ((Number) temp).floatValue()) : 0f;
        Object volt = extras != null ? extras.get(BatteryManager.EXTRA_VOLTAGE) : null;
        voltage = volt instanceof Number ? ((Number) volt).floatValue() : 0f;
        // Integer readings above 100 are millivolts, so 4150 becomes 4.15 V.
        if (voltage > 100) {
            voltage /= 1000f;
        }
    }

    /**
     * Sets a synthetic state: level as a fraction, plug source and BatteryManager status.
     */
    public void update(float level, int plugged, int status) {
        this.level = level;
        this.plugged = plugged;
        this.status = status;
    }

    /** Charge level from 0.0 to 1.0. */
    public float getLevel() {
        return level;
    }

    public float getValue() {
        return level;
    }

    public float getChargeValue() {
        return level;
    }

    /** Voltage in volts, as watched by the redraw rules of the voltage and power values. */
    public float getPower() {
        return voltage;
    }

    /** Charge level in whole percent, so 0.575 gives 58. */
    public int getPercent() {
        return Math.round(level * 100f);
    }

    /** Plug source as in the intent: 0 unplugged, BATTERY_PLUGGED_AC, _USB or _WIRELESS. */
    public int getPluggedSource() {
        return plugged;
    }

    public int getPlugged() {
        return normalizePlugged(plugged);
    }

    /** Current as in getElectricCurrent, as watched by the redraw rules of the power and current values. */
    public int getPlugged(Context context) {
        return getElectricCurrent(context);
    }

    /** BatteryManager status (BATTERY_STATUS_CHARGING, _DISCHARGING, _FULL, ...). */
    public int getBatteryStatus() {
        return status;
    }

    /**
     * Charging state: 0 when unplugged, 1 when charging on a plug, 2 when full on a plug.
     */
    public int getStatus() {
        if (plugged == 0)
            return 0;
        return status == BatteryManager.BATTERY_STATUS_FULL ? 2 : 1;
    }

    public int getState() {
        return getStatus();
    }

    public int getChargeState() {
        return getStatus();
    }

    public int getIconState() {
        return getStatus();
    }

    public int getHealth() {
        return health;
    }

    /** Current as in getElectricCurrent, as watched by the widget redraw rules of the power and current values. */
    public int getHealth(Context context) {
        return getElectricCurrent(context);
    }

    public String getTechnology() {
        return technology;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getVoltage() {
        return voltage;
    }

    /** Current in microamperes as the system reports it, 0 when unknown. */
    public int getElectricCurrent(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) : 0;
    }

    /** Remaining charge in microampere-hours as the system reports it, 0 when unknown. */
    public int getElectricCharge(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) : 0;
    }

    /** Remaining charge as in getElectricCharge, as watched by the redraw rule of the remaining charge value. */
    public int getConnection(Context context) {
        return getElectricCharge(context);
    }

    /** Keeps the AC, USB and wireless codes; any other non-zero source counts as AC. */
    public static int normalizePlugged(int plugged) {
        if (plugged == 0 || plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
            return plugged;
        return BatteryManager.BATTERY_PLUGGED_AC;
    }

    /** True when both levels show the same whole percent. */
    public static boolean isSameLevel(float a, float b) {
        return Math.round(a * 100f) == Math.round(b * 100f);
    }

    public static boolean levelChanged(float a, float b) {
        return !isSameLevel(a, b);
    }

    public static boolean hasLevelChanged(float a, float b) {
        return levelChanged(a, b);
    }

    public static boolean valueChanged(float a, float b) {
        return levelChanged(a, b);
    }

    public static boolean powerChanged(float a, float b) {
        return levelChanged(a, b);
    }

    /** Changes below a tenth of a degree do not count. */
    public static boolean temperatureChanged(float a, float b) {
        return Math.abs(a - b) >= 0.1f;
    }

    /** Changes below 10 mV do not count. */
    public static boolean voltageChanged(float a, float b) {
        return Math.abs(a - b) >= 0.01f;
    }

    public static boolean healthChanged(int a, int b) {
        return a != b;
    }

    public static boolean pluggedChanged(int a, int b) {
        return a != b;
    }

    public static boolean connectionChanged(int a, int b) {
        return a != b;
    }
}
