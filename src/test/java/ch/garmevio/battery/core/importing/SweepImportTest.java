/*
 * Robolectric tests for BatteryUsageImportManager, which copies history from the free edition.
 * installFree registers a fake free-edition package with a chosen version code and a fresh
 * temporary data directory through the shadow package manager. The tests check the version
 * threshold, and that an import replaces a small local history but leaves a larger one untouched.
 * Each test starts after AppState's database reset.
 */
package ch.garmevio.battery.core.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.battery.UsageDatabase;
import app.battery.UsageRecord;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppState;

/**
 * Import of the free edition's history: offered from its version code 16406 upwards, and made only
 * when the free edition holds at least 100 records and this one fewer than 100.
 */
@RunWith(RobolectricTestRunner.class)
public class SweepImportTest {

    /**
     * Application context, set again before each test.
     */
    private Context app;

    @BeforeClass
    public static void forgetLastBatteryEvent() {
        AppState.forgetLastBatteryEvent();
    }

    @Before
    public void freshDatabase() throws Exception {
        AppState.forgetUsageDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freeEditionCountsFromVersion16406() throws Exception {
        // With no package installed at all, the check must be false.
        assertFalse(BatteryUsageImportManager.isFreeVersionInstalled());

        installFree(16405);
        assertFalse(BatteryUsageImportManager.isFreeVersionInstalled());

        installFree(16406);
        assertTrue(BatteryUsageImportManager.isFreeVersionInstalled());
    }

    @Test
    public void historyIsCopiedOnlyIntoAnAlmostEmptyDatabase() throws Exception {
        installFree(16406);
        UsageDatabase free = UsageDatabase.getFreeAppInstance(app);
        // The free database is filled with 120 records at 0.9 and closed before the import runs.
        free.insertAll(records(120, 0.9f));
        free.close();
        UsageDatabase own = UsageDatabase.getInstance(app);
        own.insertAll(records(5, 0.3f));

        // The looper idle lets work the import posted finish before the counts are checked.
        BatteryUsageImportManager.INSTANCE.importUsageData();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BatteryUsageImportManager.INSTANCE.wasImported());
        // 120 rather than 125: the five local records are not kept alongside the copied ones.
        assertEquals(120, own.countRecords());
        assertEquals(0.9f, ((UsageRecord) own.getAllRecords().get(0)).chargeValue, 0.0001f);

        // Now this edition holds 120 records, so a second import leaves them as they are.
        own.insertAll(records(1, 0.5f));
        // The local history now holds 120 + 1 records, so this import must leave the count at 121.
        BatteryUsageImportManager.INSTANCE.importUsageData();
        assertEquals(121, own.countRecords());
    }

    /**
     * Each call creates a new temporary data directory, so installs in different tests do not
     * share files.
     */
    private void installFree(int versionCode) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "ch.garmevio.battery.free";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.dataDir = Files.createTempDirectory("free").toString();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds count records one minute apart, all at the given level, ending one minute before now.
     * For example, count 5 starts five minutes ago and ends one minute ago.
     */
    private static List<UsageRecord> records(int count, float level) {
        List<UsageRecord> list = new ArrayList<>();
        long start = System.currentTimeMillis() - count * 60000L;
        for (int i = 0; i < count; i++) {
            list.add(new UsageRecord(start + i * 60000L, level, 4.0f, 0, 25f, 0, 0, 3, true, false, false, false));
        }
        return list;
    }
}
