/*
 * Skips the form step and always saves 2 columns, 2 rows and a 1 by 2 size, so the user only picks
 * a unit.
 */
package ch.garmevio.battery.core.widget_configure;

import android.graphics.Point;

import app.model.WidgetConfig;

public class WidgetConfigureActivityVertical extends WidgetConfigureActivity {
    @Override
    protected void applyDefaults(WidgetConfig config) {
        config.columns = 2;
        config.rows = 2;
        config.size = new Point(1, 2);
    }

    @Override
    protected boolean isFormStepAvailable() {
        return false;
    }

    @Override
    protected boolean isUnitStepAvailable() {
        return true;
    }
}
