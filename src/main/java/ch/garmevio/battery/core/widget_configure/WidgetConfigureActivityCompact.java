/*
 * Shows both the form and the unit step and saves the form's choices unchanged, adding no
 * defaults.
 */
package ch.garmevio.battery.core.widget_configure;

import app.model.WidgetConfig;

public class WidgetConfigureActivityCompact extends WidgetConfigureActivity {
    @Override
    protected void applyDefaults(WidgetConfig config) {
    }

    @Override
    protected boolean isFormStepAvailable() {
        return true;
    }

    @Override
    protected boolean isUnitStepAvailable() {
        return true;
    }
}
