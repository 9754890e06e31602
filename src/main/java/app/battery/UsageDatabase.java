/*
 * Stores battery usage records in a single SQLite table, "usage". It answers queries over it:
 * ranges, extremes, last unplug time, a capacity estimate and a service-health check. The shared
 * instance holds one writable database. Inserts from the tracker run on a single worker thread
 * that also prunes old rows, then registered listeners are notified on the main thread. Range
 * deletes and pruning run in transactions and append a summary to a log file in the app's external
 * files directory. Records can also be bulk-imported from CSV in the column order given by
 * ValueFormat.csvHeaders.
 */
package app.battery;

import analytics.AnalyticsTracker;
import app.analytics.ExceptionLogger;
import battery.BatteryEvent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.cleanup.CleanupLog;
import app.cleanup.LogFactory;
import app.cleanup.LogTemplate;

import ch.garmevio.common.tools.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UsageDatabase {

    /**
     * Called on the main thread after each async insert, and on the caller's thread by
     * clearAndNotify and deleteRangeAndNotify.
     */
    public interface UsageListener {

        void onChanged();

    }

    private static UsageDatabase instance;

    private BatteryDbHelper helper;
    private SQLiteDatabase database;
    private Context context;

    /**
     * notifyListeners iterates this list directly, so a listener must not add or remove listeners
     * from inside onChanged.
     */
    private List listeners = new ArrayList();

    /**
     * Countdown to the next prune. The check reads the value before decrementing, so pruning runs
     * on the first insert and then once every 101 inserts.
     */
    private int pruneCounter = 0;

    private static final Executor insertExecutor = Executors.newSingleThreadExecutor();


    /**
     * The context passed on the first call is the one kept; later contexts are ignored.
     */
    public static UsageDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UsageDatabase.class) {
                if (instance == null) {
                    instance = new UsageDatabase(context);
                }
            }
        }
        return instance;
    }

    private UsageDatabase(Context context) {
        this.context = context;
        helper = new BatteryDbHelper(context);
        // The database is opened writable as soon as the instance is built.
        database = helper.getWritableDatabase();
    }

    public void addListener(UsageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UsageListener listener) {
        listeners.remove(listener);
    }

    public int estimateFullCapacity() {
        // In SQLite a bare column next to MAX takes its value from the row holding the maximum, so
        // this reads the level at the largest stored charge.
        Cursor cursor = database.query("usage", new String[]{"charge_value, MAX(electric_charge)"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            float maxBatteryLevel = cursor.getFloat(0);
            int electricCharge = cursor.getInt(1);
            cursor.close();
            if (maxBatteryLevel > 0.99f) {
                return electricCharge;
            } else {
                // The charge is scaled up to a full battery; a level of 0.5 with a charge of
                // 2000000 gives 4000000.
                return Math.round(electricCharge / maxBatteryLevel);
            }
        }
        cursor.close();
        return 0;
    }

    /**
     * Calls share one single-thread executor, so inserts run one at a time. The insert runs off
     * the main thread and listeners are told on the main thread.
     */
    void insertAsync(final UsageRecord record) {

        Handler handler = new Handler(Looper.getMainLooper());

        insertExecutor.execute(() -> insertOnWorker(record, handler));

    }

    private void insertOnWorker(UsageRecord record, Handler handler) {

        try {
            insertRecord(record);

            //prune database if necessary
            if (pruneCounter-- <= 0) {
                // 7776000000 ms is 90 days: rows older than that are dropped.
                pruneOlderThan(7776000000L);
                pruneCounter = 100;
            }


        } catch (SQLiteFullException disk_is_full) {
            // On a full disk the window shrinks to 30 days (2592000000 ms); the record that failed
            // is not retried.
            pruneOlderThan(2592000000L);

        }

        // Posted on both the normal path and the disk-full path, so listeners hear of every
        // attempt.
        handler.post(this::onInsertDone);
    }

    private void onInsertDone() {
        notifyListeners();
    }

    public long countRecords() {
        return DatabaseUtils.queryNumEntries(database, "usage");
    }

    /**
     * Appends the result to the deletion log that the tester tools open and flush. Nothing is
     * logged when external storage is unavailable.
     */
    private void logPruneResult(CleanupLog cleanupLog) {
        File extDir = context.getExternalFilesDir(null);
        if (cleanupLog == null || extDir == null) return;
        // Opened in append mode, and each entry is preceded by a newline.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(extDir, "battery_usage_db_deletion_log.txt"), true))) {
            writer.newLine();
            writer.write(cleanupLog.toString());
        } catch (IOException e) {
            e.getMessage();
        }
    }

    private long getLatestTimeStamp() {
        // The subquery selects the newest row; results come back in ascending order, and an empty
        // table gives 0.
        List results = queryRecords("time_stamp = (SELECT MAX(time_stamp) FROM usage)");
        if (results.size() > 0) {
            UsageRecord record = (UsageRecord) results.get(0);
            return record.timeStamp;
        }
        return 0;
    }

    private long getEarliestTimeStamp() {
        List results = queryRecords("time_stamp = (SELECT MIN(time_stamp) FROM usage)");
        if (results.size() > 0) {
            UsageRecord record = (UsageRecord) results.get(0);
            return record.timeStamp;
        }
        return 0;
    }

    public static UsageDatabase getFreeAppInstance(Context context) {
        try {
            // Opens a different installed package's context. Any failure, such as the package
            // being absent, returns null. Each call builds a new instance with its own open
            // database rather than the shared one.
            Context freeApp = context.createPackageContext("ch.garmevio.battery.free", Context.CONTEXT_INCLUDE_CODE);

            if (freeApp != null) {
                return new UsageDatabase(freeApp);
            }
        } catch (Exception e) {
        }


        return null;
    }


    public void checkServiceHealth(Context context) {

        // Looks at records from the last three hours.
        long t1 = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3L);
        long t2 = System.currentTimeMillis();
        List<List<UsageRecord>> groups = UsageDatabase.getInstance(context).getRecordsBetween(t1, t2).getGroups();

        List<UsageRecord> recordsForLastHours = new ArrayList<>();
        for (List<UsageRecord> record : groups) {
            recordsForLastHours.addAll(record);
        }

        long installTime = System.currentTimeMillis() - Tools.getFirstInstallTime(context);
        long uptime = SystemClock.elapsedRealtime();

        // Reports only once both device uptime and time since install exceed five hours, so a
        // fresh boot or install is not judged.
        if (uptime > TimeUnit.HOURS.toMillis(5L)
                && installTime > TimeUnit.HOURS.toMillis(5L)) {

            // More than 20 records counts as OK, 6 to 20 as SoSo, and 5 or fewer as DEAD.
            if (recordsForLastHours.size() > 20) {
                AnalyticsTracker.trackEvent(context, "Service_Is_OK", null);

            } else if (recordsForLastHours.size() > 5) {
                AnalyticsTracker.trackEvent(context, "Service_Is_SoSo", null);
            } else {
                AnalyticsTracker.trackEvent(context, "Service_Is_DEAD", null);
            }


        }

    }


    public void clearAll() {
        // A null where clause deletes every row; no listeners are told.
        database.delete("usage", null, null);
    }

    public void clearAndNotify() {
        clearAll();
        notifyListeners();
    }


    /**
     * BETWEEN includes both bounds. The result is appended to the deletion log.
     */
    public void deleteRange(long t1, long t2) {
        database.beginTransaction();
        try {
            String where = "time_stamp between ? and ?";
            // The bounds are passed as bound arguments, not spliced into the SQL.
            int deletedRows = database.delete("usage", where, new String[]{"" + t1, "" + t2});
            database.setTransactionSuccessful();

            logPruneResult(LogFactory.INSTANCE.createFromDeleted(
                    LogTemplate.LessThanSCCLogFileTemplate,
                    deletedRows));

        } finally {
            database.endTransaction();
        }
    }

    public void deleteRangeAndNotify(long t1, long t2) {
        // Deletes and logs like deleteRange, then notifies listeners on the calling thread.
        deleteRange(t1, t2);
        notifyListeners();
    }


    private void pruneOlderThan(long milliseconds) {

        database.beginTransaction();

        try {
            // Keeps only rows inside [now minus the given age, now]; rows with future timestamps
            // fall outside and are deleted too.
            long old = System.currentTimeMillis() - milliseconds;
            long future = System.currentTimeMillis();

            //remember current count of records:
            long currentRecordCount = countRecords();

            String where = "time_stamp not between ? and ?";
            int deletedRows = database.delete("usage", where, new String[]{old + "", future + ""});


            // Small deletions always commit. Large ones commit only if at least 500 rows remain.
            // With 2000 rows and 1600 old, 400 would remain, so it rolls back. With 1200 old, 800
            // remain, so it commits.
            if (deletedRows < 500) {

                //less than threshold
                //It is a minimum cleanup, commit and log
                database.setTransactionSuccessful();

                logPruneResult(LogFactory.INSTANCE.createFromDeleted(
                        LogTemplate.LessThanSCCLogFileTemplate,
                        deletedRows));


            } else {

                //more than threshold: commit only if enough records remain

                if (currentRecordCount - (long) deletedRows >= 500) {

                    //enough records left, commit and log
                    database.setTransactionSuccessful();

                    logPruneResult(LogFactory.INSTANCE.createFromDeleted(
                            LogTemplate.MoreThanSRACLogFileTemplate,
                            deletedRows));


                } else {
                    //too few records would remain: roll back and log
                    logPruneResult(LogFactory.INSTANCE.createWithRemained(
                            LogTemplate.NoDataDeletedLogFileTemplate,
                            deletedRows,
                            currentRecordCount - (long) deletedRows));

                }

            }


        } finally {
            // Ending without setTransactionSuccessful rolls the delete back.
            database.endTransaction();
        }

    }


    /**
     * Returns 0 if the insert throws, except a full disk, which is passed on to the caller. A
     * conflicting row is replaced rather than kept.
     */
    private long insertRecord(UsageRecord record) {
        ContentValues values = new ContentValues();
        values.put("time_stamp", record.timeStamp);
        values.put("charge_value", record.chargeValue);
        values.put("voltage", record.voltage);
        values.put("electric_current", record.electricCurrent);
        values.put("temperature", record.temperature);
        values.put("electric_charge", record.electricCharge);

        values.put("plugged", record.plugged);
        values.put("status", record.status);
        values.put("screen_on", record.screenOn);
        values.put("wifi_connection_on", record.wifiOn);
        values.put("mobile_connection_on", record.mobileOn);
        values.put("bluetooth_on", record.bluetoothOn);
        values.put("hardware_gps_on", record.gpsOn);

        try {
            // Returns the new row id, or -1 when SQLite reports a failure without throwing.
            return database.insertWithOnConflict(
                    "usage",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);

        } catch (SQLiteFullException e) {
            // Rethrown so insertOnWorker can prune; other exceptions are logged and give 0.
            throw e;
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return 0;
        }
    }

    private void notifyListeners() {
        for (UsageListener listener : (List<UsageListener>) listeners) {
            listener.onChanged();
        }
    }

    public List getAllRecords() {
        return queryRecords(null);
    }

    public List getAllBasicRecords() {
        return queryBasicRecords(null);
    }

    public PeakDetector getRecordsBetween(long t1, long t2) {

        String whereClause = null;
        // A zero for either bound means no filter, so the whole table is read. The bounds are
        // strict, so rows exactly at t1 or t2 are left out.
        if (t1 != 0 && t2 != 0) {
            whereClause = "time_stamp > " + t1 + " AND time_stamp < " + t2;
        }
        return new PeakDetector(t1, t2, getEarliestTimeStamp(), getLatestTimeStamp(), queryRecords(whereClause));
    }

    public long getLastUnpluggedTime() {
        long lastPluggedTime = 0;

        // First finds the newest plugged row, then the earliest unplugged row after it. Plugged
        // rows at 1000 and 2000 with unplugged rows at 3000 and 4000 give 3000.
        List results = queryRecords("time_stamp = (SELECT MAX(time_stamp) FROM usage WHERE plugged <> 0)");
        if (results.size() > 0) {
            UsageRecord record = (UsageRecord) results.get(0);
            lastPluggedTime = record.timeStamp;
        }

        if (lastPluggedTime == 0) {
            return 0;
        }

        long lastUnpluggedTime = 0;
        results = queryRecords("time_stamp = (SELECT MIN(time_stamp) FROM usage WHERE plugged = 0 AND time_stamp > " + lastPluggedTime + ")");
        if (results.size() > 0) {
            UsageRecord record = (UsageRecord) results.get(0);
            lastUnpluggedTime = record.timeStamp;
        }

        if (lastUnpluggedTime == 0) {
            // Still plugged since that time, so the last plugged time is returned; a table with no
            // plugged rows already returned 0 above.
            return lastPluggedTime;

        } else {
            return lastUnpluggedTime;
        }
    }

    private List<UsageRecord> queryRecords(String where) {
        List<UsageRecord> records = new ArrayList<>();

        // The column list is one comma-joined string, which SQLite reads as several columns in the
        // built query.
        Cursor cursor = database.query("usage",
                new String[]{"time_stamp, charge_value, voltage, electric_current, temperature, electric_charge, plugged, status, screen_on, wifi_connection_on, mobile_connection_on, bluetooth_on, hardware_gps_on"},
                where,
                null, null, null, "time_stamp asc");

        if (cursor.moveToFirst()) {
            do {
                long timeStamp = cursor.getLong(0);
                float batteryLevel = cursor.getFloat(1);
                float voltage = cursor.getFloat(2);
                int electricCurrent = cursor.getInt(3);
                float temperature = cursor.getFloat(4);
                int electricCharge = cursor.getInt(5);
                // The stored plugged code is passed through BatteryEvent.normalizePlugged before
                // the record is built.
                int plugged = BatteryEvent.normalizePlugged(cursor.getInt(6));
                int status = cursor.getInt(7);
                boolean screenOn = cursor.getInt(8) != 0;
                boolean wifiOn = cursor.getInt(9) != 0;
                boolean mobileOn = cursor.getInt(10) != 0;
                boolean bluetoothOn = cursor.getInt(11) != 0;

                records.add(new UsageRecord(timeStamp, batteryLevel, voltage, electricCurrent, temperature, electricCharge, plugged, status, screenOn, wifiOn, mobileOn, bluetoothOn));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return records;
    }

    private List<UsageRecord> queryBasicRecords(String where) {

        List<UsageRecord> records = new ArrayList<>();

        Cursor cursor = database.query("usage",
                new String[]{"time_stamp, charge_value, plugged, status, screen_on, wifi_connection_on, mobile_connection_on, bluetooth_on, hardware_gps_on"},
                where,
                null, null, null, "time_stamp asc");

        if (cursor.moveToFirst()) {
            do {
                long timeStamp = cursor.getLong(0);
                float batteryLevel = cursor.getFloat(1);
                // The basic query does not read these columns, so the records carry zeros for
                // them.
                float voltage = 0;
                int electricCurrent = 0;
                float temperature = 0;
                int electricCharge = 0;
                int plugged = cursor.getInt(2);
                int status = cursor.getInt(3);
                boolean screenOn = cursor.getInt(4) != 0;
                boolean wifiOn = cursor.getInt(5) != 0;
                boolean mobileOn = cursor.getInt(6) != 0;
                boolean bluetoothOn = cursor.getInt(7) != 0;

                records.add(new UsageRecord(timeStamp, batteryLevel, voltage, electricCurrent, temperature, electricCharge, plugged, status, screenOn, wifiOn, mobileOn, bluetoothOn));
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return records;
    }

    /**
     * An IOException, a missing file included, or a malformed line turns into false.
     */
    public boolean importCsv(File file) {
        try {
            // The whole file is parsed before any insert, so a bad line leaves the table
            // untouched.
            insertAll(readCsv(file));
            return true;
        } catch (IOException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            e.getMessage();
            return false;
        }
    }

    public void insertAll(List<UsageRecord> records) {
        database.beginTransaction();
        // One transaction for the batch. insertRecord swallows ordinary failures, so the other
        // rows still commit, while a full disk escapes and rolls back the whole batch.
        try {
            for (UsageRecord record : records) {
                insertRecord(record);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The first line is skipped as the header. Fields are split on plain commas, so no value may
     * contain one. A missing file throws FileNotFoundException.
     */
    private List<UsageRecord> readCsv(File file) throws IOException {
        List<UsageRecord> records = new ArrayList<>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            reader.readLine(); //header line
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                // The charge column holds a percent and is divided by 100, so "85" becomes 0.85.
                // An unparsable time becomes 0 instead of failing the import.
                records.add(new UsageRecord(UsageRecord.parseTimeStamp(fields[0]), Float.parseFloat(fields[1]) / 100, Float.parseFloat(fields[2]), Integer.parseInt(fields[3]), Float.parseFloat(fields[4]), Integer.parseInt(fields[5]), ValueFormat.parsePlugged(fields[6]), ValueFormat.parseStatus(fields[7]), ValueFormat.parseScreen(fields[8]), ValueFormat.parseWifi(fields[9]), ValueFormat.parseMobile(fields[10]), ValueFormat.parseBluetooth(fields[11])));
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return records;
    }

    public void close() {
        // The database is closed before its helper.
        database.close();
        helper.close();
    }

    public float getMinVoltage() {
        // The boolean selects the maximum when true and the minimum when false.
        return helper.queryExtreme("voltage", false);
    }

    public float getMaxVoltage() {
        return helper.queryExtreme("voltage", true);
    }

    public float getMinTemperature() {
        return helper.queryExtreme("temperature", false);
    }

    public float getMaxTemperature() {
        return helper.queryExtreme("temperature", true);
    }

}
