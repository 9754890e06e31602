/*
 * Matches AlertsDeviceActiveJobService exactly: each battery reading passed to processBatteryInfo
 * goes, with this service, to ChargeAlertsService.checkAlerts.
 */
package ch.garmevio.battery.core.services_and_jobs;

import ch.garmevio.battery.core.charge_level_alerts.ChargeAlertsService;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class AlertsDeviceIdleJobService extends JobServiceBase
{
    @Override
    protected void processBatteryInfo(BatteryInfo batteryInfo)
    {
        ChargeAlertsService.checkAlerts(this, batteryInfo);
    }
}
