/*
 * Declares a widget provider variant that inherits all behavior from BatteryWidgetProvider
 * unchanged.
 */
package ch.garmevio.battery.core.widgets;

import app.model.BatteryWidgetProvider;

public class WidgetProviderVert extends BatteryWidgetProvider {
}
