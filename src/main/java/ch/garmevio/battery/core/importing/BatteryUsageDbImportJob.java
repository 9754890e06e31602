/*
 * Copies usage records between two UsageDatabase instances: reset clears the target, and
 * importUsage inserts every record read from the source.
 */
package ch.garmevio.battery.core.importing;

import app.battery.UsageDatabase;

public enum BatteryUsageDbImportJob {
    INSTANCE;

    public void reset(UsageDatabase usageDbTo) {
        usageDbTo.clearAll();
    }

    public void importUsage(UsageDatabase usageDbFrom, UsageDatabase usageDbTo) {
        usageDbTo.insertAll(usageDbFrom.getAllRecords());
    }
}
