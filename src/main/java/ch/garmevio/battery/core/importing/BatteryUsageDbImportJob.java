package ch.garmevio.battery.core.importing;

import ch.garmevio.battery.core.usage.UsageDatabase;

public enum BatteryUsageDbImportJob {
    INSTANCE;

    /**
     * Called before importUsage so that the target ends up holding only the source's records.
     */
    public void reset(UsageDatabase usageDbTo) {
        usageDbTo.clear();
    }

    public void importUsage(UsageDatabase usageDbFrom, UsageDatabase usageDbTo) {
        usageDbTo.addRecords(usageDbFrom.getAllRecords());
    }
}
