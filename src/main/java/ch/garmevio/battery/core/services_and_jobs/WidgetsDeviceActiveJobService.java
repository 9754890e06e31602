/*
 * A JobServiceBase subclass whose processBatteryInfo forwards each battery reading, with itself,
 * to UpdateWidgetService.updateWidgets.
 */
package ch.garmevio.battery.core.services_and_jobs;

import ch.garmevio.battery.core.widgets.UpdateWidgetService;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class WidgetsDeviceActiveJobService extends JobServiceBase
{
    @Override
    protected void processBatteryInfo(BatteryInfo batteryInfo)
    {
        UpdateWidgetService.updateWidgets(this, batteryInfo);
    }
}
