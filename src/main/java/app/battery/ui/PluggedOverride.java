package app.battery.ui;

/**
 * Tester switch that lets a calibration test start while the charger is plugged in. It is off in
 * the released app, so the plugged check always applies.
 */
public final class PluggedOverride {

    private PluggedOverride() {
    }

    public static boolean isActive() {
        return false;
    }
}
