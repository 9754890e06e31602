/*
 * A JobServiceBase subclass that records usage by passing each battery reading, with itself, to
 * BatteryUsageService.recordUsage.
 */
package ch.garmevio.battery.core.services_and_jobs;

import ch.garmevio.battery.core.usage.BatteryUsageService;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class UsageDeviceActiveJobService extends JobServiceBase
{
    @Override
    protected void processBatteryInfo(BatteryInfo batteryInfo)
    {
        BatteryUsageService.recordUsage(this, batteryInfo);
    }
}
