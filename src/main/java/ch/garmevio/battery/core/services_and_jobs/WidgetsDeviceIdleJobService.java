/*
 * Identical to WidgetsDeviceActiveJobService: each battery reading given to processBatteryInfo
 * goes, with this service, to UpdateWidgetService.updateWidgets.
 */
package ch.garmevio.battery.core.services_and_jobs;

import ch.garmevio.battery.core.widgets.UpdateWidgetService;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class WidgetsDeviceIdleJobService extends JobServiceBase
{
    @Override
    protected void processBatteryInfo(BatteryInfo batteryInfo)
    {
        UpdateWidgetService.updateWidgets(this, batteryInfo);
    }
}
