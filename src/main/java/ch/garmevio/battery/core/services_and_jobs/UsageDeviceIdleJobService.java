/*
 * Identical to UsageDeviceActiveJobService: each battery reading given to processBatteryInfo is
 * recorded via BatteryUsageService.recordUsage.
 */
package ch.garmevio.battery.core.services_and_jobs;

import ch.garmevio.battery.core.usage.BatteryUsageService;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class UsageDeviceIdleJobService extends JobServiceBase
{
    @Override
    protected void processBatteryInfo(BatteryInfo batteryInfo)
    {
        BatteryUsageService.recordUsage(this, batteryInfo);
    }
}
