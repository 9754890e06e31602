/*
 * Checks the usage history end to end: battery intents handed to onEvent are read back out of
 * UsageDatabase, and one test builds a PeakDetector straight from synthetic rows. Static state of
 * UsageDatabase and BatteryTracker is reset by reflection before each test, so each test gets a
 * new database object and no remembered record or plug state. Writes happen off the main thread,
 * so tests wait with waitForRows when a count must change and with settle when it must stay the
 * same.
 */
package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import app.home.BatteryActivity;

import battery.BatteryEvent;

import java.io.File;
import java.lang.reflect.Field;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * Battery events handed to the application's onEvent end up as rows of the usage table, and the
 * cleanup that runs on the first insert follows its rules and writes its log.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageHistoryTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private BatteryActivity app;

    @BeforeClass
    public static void forgetLastBatteryEvent() {
        // Runs once, before any test in this class.
        AppState.forgetLastBatteryEvent();
    }

    /** The database and the tracker keep static state; each test starts from a fresh one. */
    @Before
    public void resetStatics() throws Exception {
        setStatic(UsageDatabase.class, "instance", null);
        setStatic(BatteryTracker.class, "lastSavedRecord", null);
        // -1 matches neither plug value the intents use, 0 or USB.
        setStatic(BatteryTracker.class, "lastPluggedState", -1);
        app = (BatteryActivity) RuntimeEnvironment.getApplication();
    }

    @Test
    public void eventsThroughOnEventAreRecordedOnlyWhenTheyChange() throws Exception {
        UsageDatabase db = UsageDatabase.getInstance(app);
        // Counting from this starting value keeps the check independent of rows already in the
        // table.
        long before = db.countRecords();

        app.onEvent(new BatteryEvent(batteryIntent(57, 0)));
        waitForRows(db, before + 1);
        UsageRecord last = lastRecord(db);
        // The values come from the intent: 57 of 100 is 0.57, 4150 mV is 4.15 V and 275 tenths of
        // a degree is 27.5.
        assertEquals(0.57f, last.chargeValue, 0.0001f);
        assertEquals(0, last.plugged);
        assertEquals(4.15f, last.voltage, 0.001f);
        assertEquals(27.5f, last.temperature, 0.001f);

        // same level and plug state again: nothing new is stored
        app.onEvent(new BatteryEvent(batteryIntent(57, 0)));
        // settle is used rather than waitForRows because the count must stay where it is.
        settle();
        assertEquals(before + 1, db.countRecords());

        // plugged in on USB at 58 %: a new row
        app.onEvent(new BatteryEvent(batteryIntent(58, BatteryManager.BATTERY_PLUGGED_USB)));
        waitForRows(db, before + 2);
        last = lastRecord(db);
        assertEquals(0.58f, last.chargeValue, 0.0001f);
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, last.plugged);
    }

    @Test
    public void firstInsertPrunesOldRowsAndLogsIt() throws Exception {
        UsageDatabase db = UsageDatabase.getInstance(app);
        long now = System.currentTimeMillis();
        List<UsageRecord> rows = new ArrayList<>();
        // Twenty rows about 100 days old and one minute apart, then five from the last day.
        for (int i = 0; i < 20; i++) rows.add(record(now - 100 * DAY + i * 60000L, 0.5f));
        for (int i = 0; i < 5; i++) rows.add(record(now - DAY + i * 60000L, 0.6f));
        db.insertAll(rows);

        app.onEvent(new BatteryEvent(batteryIntent(61, 0)));
        waitForRows(db, 6);
        settle();

        // The new reading adds one row and the cleanup removes the 20 old ones, so 5 + 1 = 6
        // remain.
        assertEquals(6, db.countRecords());
        String log = readLog();
        assertTrue(log, log.contains("old/future data cleaned - 20 points (because amount of points to delete is less than 500)"));
    }

    @Test
    public void largePruneThatWouldLeaveFewerThan500RowsIsRolledBack() throws Exception {
        UsageDatabase db = UsageDatabase.getInstance(app);
        long now = System.currentTimeMillis();
        List<UsageRecord> rows = new ArrayList<>();
        for (int i = 0; i < 600; i++) rows.add(record(now - 100 * DAY + i * 60000L, 0.5f));
        for (int i = 0; i < 10; i++) rows.add(record(now - DAY + i * 60000L, 0.6f));
        db.insertAll(rows);

        app.onEvent(new BatteryEvent(batteryIntent(62, 0)));
        waitForRows(db, 611);
        settle();

        // Removing the 600 old rows would leave 10 + 1 = 11, fewer than 500, so the deletion is
        // undone and all 611 rows remain.
        assertEquals(611, db.countRecords());
        String log = readLog();
        assertTrue(log, log.contains("old/future data NOT cleaned - 600 points (because 11 remained after deletion)"));
    }

    @Test
    public void peaksStay15MinutesApartAndAPauseOver16HoursSplitsGroups() {
        long start = 1_000_000_000_000L;
        List<UsageRecord> rows = new ArrayList<>();
        // a zigzag sampled every 5 minutes: the rate flips every 20 minutes
        for (int i = 0; i < 40; i++) {
            // i = 0 to 3 give 0.50, 0.52, 0.54, 0.56; i = 4 to 7 give 0.58, 0.56, 0.54, 0.52; i =
            // 8 starts again at 0.50.
            float level = 0.5f + ((i / 4) % 2 == 0 ? (i % 4) : (4 - i % 4)) * 0.02f;
            rows.add(record(start + i * 5 * 60000L, level));
        }
        // 17 hours after the last zigzag sample, longer than the 16-hour pause that splits groups.
        long resume = start + 39 * 5 * 60000L + 17 * 60 * 60000L;
        for (int i = 0; i < 5; i++) rows.add(record(resume + i * 5 * 60000L, 0.4f));

        PeakDetector data = new PeakDetector(start, resume + DAY, start, resume + 20 * 60000L, rows);

        assertEquals(2, data.getGroups().size());
        assertEquals(40, ((List) data.getGroups().get(0)).size());
        PeakDetector.TimeRange gap = (PeakDetector.TimeRange) data.getGaps().get(0);
        assertEquals(start + 39 * 5 * 60000L, gap.start);
        // The gap runs from the last zigzag sample to the first resumed one, and the 40 zigzag
        // rows form the first group.
        assertEquals(resume, gap.end);

        List peaks = data.getPeaks();
        // The level turns every 20 minutes, so more than two peaks are expected, and every pair
        // must be at least 15 minutes apart.
        assertTrue(peaks.size() > 2);
        for (int i = 0; i < peaks.size(); i++) {
            for (int j = i + 1; j < peaks.size(); j++) {
                long apart = Math.abs(((UsageRecord) peaks.get(i)).timeStamp - ((UsageRecord) peaks.get(j)).timeStamp);
                assertTrue("peaks " + apart / 60000 + " min apart", apart >= 15 * 60000L);
            }
        }
    }

    private Intent batteryIntent(int level, int plugged) {
        // Plug 0 gives a discharging status; any other plug value gives charging.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 275)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4150);
    }

    private static UsageRecord record(long time, float level) {
        // Only time and level vary, and every other argument is the same fixed value in each row.
        return new UsageRecord(time, level, 3.9f, 0, 30f, 0, 0, 0, false, false, false, false);
    }

    private static UsageRecord lastRecord(UsageDatabase db) {
        List all = db.getAllRecords();
        // The last row of getAllRecords is taken as the newest.
        return (UsageRecord) all.get(all.size() - 1);
    }

    private String readLog() throws Exception {
        File log = new File(app.getExternalFilesDir(null), "battery_usage_db_deletion_log.txt");
        // A missing log yields an empty string, so the assertion fails with a message instead of
        // an exception.
        return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
    }

    /** The tracker and the database work on their own threads and post back to the main looper. */
    private static void waitForRows(UsageDatabase db, long expected) throws InterruptedException {
        // Up to 300 rounds of idling and 10 ms sleeps, about 3 s, before the final assert reports
        // the count reached.
        for (int i = 0; i < 300 && db.countRecords() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, db.countRecords());
    }

    private static void settle() throws InterruptedException {
        // About 200 ms of idling for background work that should change nothing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because the fields are static, and an int field such as
        // lastPluggedState takes the boxed -1 through Field.set.
        field.set(null, value);
    }
}
