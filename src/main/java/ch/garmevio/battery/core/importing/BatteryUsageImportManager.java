/*
 * Migrates battery usage history from the free edition's database into this app's own database.
 * importUsageData copies only when the source holds enough history and the target too little,
 * clearing the target first. It records success in a flag that wasImported reports afterwards.
 * isFreeVersionInstalled separately checks for a free package at or above a minimum version code.
 */
package ch.garmevio.battery.core.importing;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ch.garmevio.battery.core.app.BatteryApp;
import app.battery.UsageDatabase;
import base.AppContext;

public enum BatteryUsageImportManager {
    INSTANCE;

    private boolean imported = false;

    public static boolean isFreeVersionInstalled() {
        try {
            PackageInfo freeInfo = AppContext.get().getPackageManager().getPackageInfo("ch.garmevio.battery.free", 0);
            return freeInfo.versionCode >= 16406;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void importUsageData() {
        UsageDatabase dbTo = UsageDatabase.getInstance(BatteryApp.getContext());
        UsageDatabase dbFrom = UsageDatabase.getFreeAppInstance(BatteryApp.getContext());
        if (dbFrom != null && dbTo != null) {
            long toDbRecCount = dbTo.countRecords();
            long fromDbRecCount = dbFrom.countRecords();
            // Example: 250 source records against 40 target records clears the target and refills
            // it from the source; 250 against 100 copies nothing and leaves the flag false.
            if (fromDbRecCount >= 100L && toDbRecCount < 100L) {
                BatteryUsageDbImportJob.INSTANCE.reset(dbTo);
                BatteryUsageDbImportJob.INSTANCE.importUsage(dbFrom, dbTo);
                this.imported = true;
            }
        }

        if (dbFrom != null) {
            // Only the free-app database is closed; the target instance obtained through
            // getInstance is left open.
            dbFrom.close();
        }

    }

    public boolean wasImported() {
        return this.imported;
    }
}
