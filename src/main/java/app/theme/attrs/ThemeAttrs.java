package app.theme.attrs;

import ch.garmevio.battery.core.R;

/**
 * Styleables (R.styleable) under the names the code uses.
 */
public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    /** 0 = strip colour, 1 = data type label (BatteryAdditionalDataTypeEnum). */
    public static final int[] batteryAdditionalData = R.styleable.BatteryAdditionalData;
}
