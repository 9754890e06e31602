/*
 * A JobServiceBase subclass that hands each battery reading passed to processBatteryInfo to
 * ChargeAlertsService.checkAlerts, along with itself.
 */
package ch.garmevio.battery.core.services_and_jobs;

import ch.garmevio.battery.core.charge_level_alerts.ChargeAlertsService;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class AlertsDeviceActiveJobService extends JobServiceBase
{
    @Override
    protected void processBatteryInfo(BatteryInfo batteryInfo)
    {
        ChargeAlertsService.checkAlerts(this, batteryInfo);
    }
}
