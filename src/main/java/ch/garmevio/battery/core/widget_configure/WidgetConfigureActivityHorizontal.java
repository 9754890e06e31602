/*
 * Skips the form step and always saves 2 columns, 1 row and a 2 by 1 size, so the user only picks
 * a unit.
 */
package ch.garmevio.battery.core.widget_configure;

import android.graphics.Point;

import app.model.WidgetConfig;

public class WidgetConfigureActivityHorizontal extends WidgetConfigureActivity {
    @Override
    protected void applyDefaults(WidgetConfig config) {
        config.columns = 2;
        config.rows = 1;
        config.size = new Point(2, 1);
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
