/*
 * Checks ValueFormatter's items 5 and 6 against one battery event at 57 of 100 and 4100 mV: both
 * come out empty until the BatteryManager shadow reports a current, then both are filled from it.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import battery.BatteryEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Power (5) and current (6) come from the current the device reports, and are empty where it
 * reports none, which hides their rows on home page 5.
 */
@RunWith(RobolectricTestRunner.class)
public class ValueFormatterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * EXTRA_VOLTAGE is in millivolts, so this event carries 4.1 V; it holds no current extra, so
     * the change between the two halves comes only from the BatteryManager property.
     */
    private final BatteryEvent event = new BatteryEvent(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));

    @Test
    public void powerAndCurrentFollowTheReportedCurrent() {
        assertEquals("", ValueFormatter.format(app, 5, event));
        assertEquals("", ValueFormatter.format(app, 6, event));

        // CURRENT_NOW is in microamperes: 600000 µA is 600 mA, and 0.6 A × 4.1 V = 2.46 W, which
        // the expected text shows as 2.5 W.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 600000);
        assertEquals("2.5 W", ValueFormatter.format(app, 5, event));
        assertEquals("600 mA", ValueFormatter.format(app, 6, event));
    }
}
