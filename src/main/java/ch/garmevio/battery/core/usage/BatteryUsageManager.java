/*
 * Stores battery measurements in a local SQLite table named usage and answers queries over it:
 * records in time order, time ranges, extreme timestamps and the last unplug time. Callers feed
 * readings to addRecord, which writes a row only when the reading differs from the last one
 * stored, trims old rows on a countdown and then notifies registered listeners. Cleanup runs
 * inside one transaction and is committed or rolled back by row counts, with each outcome appended
 * to a text log in the app's external files directory. CSV import parses a whole file first and
 * then inserts every row in a single transaction. Random records can also be generated over a time
 * span for graph data.
 */
package ch.garmevio.battery.core.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import app.battery.BatteryDbHelper;
import app.cleanup.CleanupLog;
import app.cleanup.LogFactory;
import app.cleanup.LogTemplate;

import ch.garmevio.battery.core.app.BatteryApp;
import battery.BatteryEvent;
import ch.garmevio.common.tools.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Singleton, higher level manager of the battery usage database
 */

public class BatteryUsageManager {

    /**
     * Created in the directory returned by getExternalFilesDir(null), and each cleanup outcome is
     * appended to it.
     */
    public static final String LOG_FILE_NAME = "battery_usage_db_deletion_log.txt";
    /**
     * Used both as the count of deleted rows that triggers the extra check and as the minimum
     * number of rows that must remain for a large deletion to be committed.
     */
    public static final int SHOULD_REMAIN_AFTER_CLEAN = 500;
    public static final int SUSPICIOUS_CLEAN_COUNT = SHOULD_REMAIN_AFTER_CLEAN;

    /**
     * With mCleanCounter starting at 0, the first recorded addition cleans and resets the counter
     * to 10; additions 2 to 11 count it down, and addition 12 cleans again, so cleanup runs on
     * every 11th recorded addition.
     */
    private static final int CLEAN_EVERY_X_ADDITIONS = 10;

    private static final String LOG_TAG = BatteryUsageManager.class.getSimpleName();

    /**
     * 30 days × 86,400,000 ms per day = 2,592,000,000 ms; the 90-day value is 3 times that.
     */
    private static final long KEEP_30_DAYS = 2592000000L; //in milliseconds
    private static final long KEEP_90_DAYS = 7776000000L;
    /**
     * Devices at API level 19 or above keep 90 days of rows, older ones keep 30 days.
     */
    private static final long MAX_DISK_AGE = Build.VERSION.SDK_INT >= 19 ? KEEP_90_DAYS : KEEP_30_DAYS;


    private static BatteryUsageManager mInstance = null;

    private BatteryDbHelper mDBOpenHelper;

    private SQLiteDatabase mDB;
    private List<OnDataChangedListener> mListeners = new ArrayList<>();

    /**
     * Used only by generateRandomPlugType: 0 stands for unplugged, matching case 0 in
     * CsvImportExport.plugToStr, and the other three entries are the platform plug constants.
     */
    private int[] plugTypeCodes = new int[]{0,
            BatteryManager.BATTERY_PLUGGED_WIRELESS,
            BatteryManager.BATTERY_PLUGGED_USB,
            BatteryManager.BATTERY_PLUGGED_AC};

    /**
     * Counts down on each recorded addition; at 0 or below, addRecord cleans the database and
     * resets it.
     */
    private int mCleanCounter = 0;
    /**
     * The last stored record, kept as the same object the caller passed in, which addRecord
     * compares each new reading against.
     */
    private BatteryUsageRecord mLastAdded;


    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance and ignore their argument.
     */
    public static BatteryUsageManager getInstance(Context context) {

        if (mInstance == null) {
            synchronized (BatteryUsageManager.class) {
                if (mInstance == null)
                    mInstance = new BatteryUsageManager(context);
            }
        }
        return mInstance;
    }


    /**
     * Builds a separate, non-singleton manager on another package's context, so it reads that
     * package's database. Any exception while creating the context is swallowed and null is
     * returned, and the caller is responsible for closing the result.
     */
    public static BatteryUsageManager getRemoteInstanceForFreeApp(Context context) {
        BatteryUsageManager freeAppBUM = null;
        Context otherContext;
        try {
            otherContext = context.createPackageContext("ch.garmevio.battery.free", 1);
            if (otherContext != null)
                freeAppBUM = new BatteryUsageManager(otherContext);
        } catch (Exception e) {
        }
        return freeAppBUM;
    }


    private BatteryUsageManager(Context c) {
        mDBOpenHelper = new BatteryDbHelper(c);
        // The writable database is opened once here and reused by every method until
        // closeDataBase.
        this.mDB = mDBOpenHelper.getWritableDatabase();
    }


    /**
     * getInstance keeps returning the same object after this call, so that object's database
     * handle stays closed.
     */
    public void closeDataBase() {
        mDB.close();
        mDBOpenHelper.close();
    }


    /**
     * Readings whose charge level, plug state and screen state all match the last stored record
     * are dropped entirely: no row is written, no cleanup runs and no listener is notified.
     */
    public void addRecord(BatteryUsageRecord current) {

        boolean valuesChanged = mLastAdded == null || mLastAdded.valuesChanged(current);

        if (valuesChanged) { //record entry in the db

            // The row is written before the cleanup check, so the new reading counts toward the
            // remaining-row total used by cleanDataBase.
            updateRecord(current);

            // this measure should guarantee that the db size can not grow too much.
            if (mCleanCounter-- <= 0) {
                cleanDataBase();
                mCleanCounter = CLEAN_EVERY_X_ADDITIONS;
            }
            // Later readings are compared against this record, so only stored readings can reset
            // the comparison.
            mLastAdded = current;
            dataChanged();
        }
    }


    /**
     * This method can be called to limit the records in database.
     * The following procedure is done inside a transaction:
     * <p/>
     * - delete all records with a time stamp outside the range from <code>MAX_DISK_AGE</code> ago until now.
     * - if fewer than <code>SUSPICIOUS_CLEAN_COUNT</code> records were deleted, commit the deletion.
     * - otherwise commit the deletion only if at least <code>SHOULD_REMAIN_AFTER_CLEAN</code> records remain.
     * - the result is written to the log file in every case.
     */
    public void cleanDataBase() {

        // Everything up to endTransaction runs in one transaction; without
        // setTransactionSuccessful, endTransaction rolls the delete back.
        mDB.beginTransaction();
        try {
            // Rows stamped before now minus MAX_DISK_AGE go; because the filter is "not between",
            // rows stamped after the second clock read are deleted as well.
            long deleteOlderThan = System.currentTimeMillis() - MAX_DISK_AGE;
            long deleteNewerThan = System.currentTimeMillis();
            // The total is counted before the delete, so totalRows minus deleting gives the rows
            // that would remain.
            long totalRows = getCount();

            // first we delete all entries older than <code>MAX_DISK_AGE</code> e.g. delete anything which is older than 90 days.
            int deleting = mDB.delete("usage", "time_stamp not between ? and ?",
                    new String[]{"" + deleteOlderThan, "" + deleteNewerThan});

            // below the suspicious amount the deletion is committed and logged.
            if (deleting < SUSPICIOUS_CLEAN_COUNT) {
                mDB.setTransactionSuccessful();
                logCleanDatabaseResult(LogFactory.INSTANCE.createFromDeleted(
                        LogTemplate.LessThanSCCLogFileTemplate,
                        deleting));
            } else {
                // check how many normal tracked entries the user has (if the user has more tracked entries than SHOULD_REMAIN_AFTER_CLEAN)
                // then we will perform the deletion.

                long remaining_records = totalRows - deleting;
                if (remaining_records >= SHOULD_REMAIN_AFTER_CLEAN ) {
                    mDB.setTransactionSuccessful();
                    logCleanDatabaseResult(LogFactory.INSTANCE.createFromDeleted(
                            LogTemplate.MoreThanSRACLogFileTemplate,
                            deleting));
                } else {
                    // if the items left after removing 'too old' entries is lower then SHOULD_REMAIN_AFTER_CLEAN
                    // then we will NOT perform the deletion and write a hint about this in the log file
                    logCleanDatabaseResult(LogFactory.INSTANCE.createWithRemained(
                            LogTemplate.NoDataDeletedLogFileTemplate,
                            deleting,
                            remaining_records));
                }
            }
        } finally {
            mDB.endTransaction();
        }
    }


    /**
     * Appends a blank line and then the entry's text. Nothing is written when the entry is null or
     * no external files directory is available, and write errors are only logged.
     */
    private void logCleanDatabaseResult(CleanupLog logFileTemplate) {
        // Uses the application-wide context from BatteryApp rather than the context this manager
        // was built with.
        File extDir = BatteryApp.getAppContext().getExternalFilesDir(null);

        BufferedWriter writer = null;
        try {
            if (logFileTemplate != null && extDir != null) {
                if (!extDir.exists()) extDir.mkdirs();
                File file = new File(extDir, LOG_FILE_NAME);
                // Opened in append mode, so entries accumulate across cleanups.
                writer = new BufferedWriter(new FileWriter(file, true));
                writer.newLine();
                writer.write(logFileTemplate.toString());
                writer.flush();
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
        }
    }


    /**
     * Writes all seven fields as a new row. CONFLICT_REPLACE means that a row conflicting on a
     * unique constraint of the table is replaced instead of failing the insert.
     */
    private long updateRecord(BatteryUsageRecord current) {
        ContentValues cv = new ContentValues();

        cv.put("time_stamp", current.mTimeStamp);
        cv.put("charge_value", current.mChargeValue);
        cv.put("voltage", current.mVoltage);
        cv.put("temperature", current.mTemperature);
        cv.put("plugged", current.mPlugged);
        cv.put("status", current.mStatus);
        cv.put("screen_on", current.mScreenOn);
        // Per SQLiteDatabase, this is the new row id, or -1 on error; callers here ignore it.
        return mDB.insertWithOnConflict("usage", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }


    /**
     * All rows are committed together in one transaction. Listeners are not notified.
     */
    public void insertRecords(List<BatteryUsageRecord> items) {
        mDB.beginTransaction();
        for (BatteryUsageRecord data : items)
            updateRecord(data);
        mDB.setTransactionSuccessful();
        mDB.endTransaction();
    }


    /**
     * Same delete as deleteAll, but without notifying listeners.
     */
    public void truncateTable() {
        mDB.delete("usage", null, null);
    }


    public long getCount() {
        return DatabaseUtils.queryNumEntries(mDB, "usage");
    }


    /**
     * Returns full records ordered by ascending time_stamp; a null where clause selects the whole
     * table.
     */
    private List<BatteryUsageRecord> selectDatabaseRecords(String whereStatement) {

        List<BatteryUsageRecord> items = new ArrayList<>();

        // The columns are passed as one comma-joined string, and the getter indexes 0 to 6 below
        // depend on exactly this order.
        Cursor c = mDB.query("usage",
                new String[]{"time_stamp, charge_value, voltage, temperature, plugged, status, screen_on"},
                whereStatement,
                null, null, null, "time_stamp asc");

        // An empty result skips the loop and yields an empty list.
        if (c.moveToFirst()) {

            do {
                // The plugged column goes through normalizePlugged before reaching the record.
                BatteryUsageRecord it = new BatteryUsageRecord(c.getLong(0), c.getFloat(1), c.getFloat(2), c.getFloat(3),
                        BatteryEvent.normalizePlugged(c.getInt(4)), c.getInt(5), (c.getInt(6) != 0));
                items.add(it);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }


    /**
     * Reads only five columns, and every record gets 0 for voltage and temperature.
     */
    private List<BatteryUsageRecord> selectDatabaseRecords_drop_TemperatureVoltage(String whereStatement) {
        List<BatteryUsageRecord> items = new ArrayList<>();
        Cursor c = mDB.query("usage",
                new String[]{"time_stamp, charge_value, plugged, status, screen_on"},
                whereStatement,
                null, null, null, "time_stamp asc");
        if (c.moveToFirst())
            do {
                // Here the plugged value is stored as read, without the normalizePlugged step used
                // in selectDatabaseRecords.
                BatteryUsageRecord it = new BatteryUsageRecord(c.getLong(0), c.getFloat(1), 0f, 0f,
                        c.getInt(2), c.getInt(3), (c.getInt(4) != 0));
                items.add(it);
            } while (c.moveToNext());
        if (c != null && !c.isClosed())
            c.close();
        return items;
    }


    public List<BatteryUsageRecord> getAllRecords() {
        return selectDatabaseRecords(null);
    }


    public List<BatteryUsageRecord> getAllRecords_Drop_TemperatureVoltage() {
        return selectDatabaseRecords_drop_TemperatureVoltage(null);
    }


    /**
     * Returns the period's records together with the table-wide first and last timestamps, which
     * cover all rows regardless of the period.
     */
    public PartialBatteryUsageData getDataForPeriod(long dataStartDateTimestamp, long dataEndDateTimestamp) {

        String whereStatement = null;
        // The bounds are exclusive, and if either bound is 0 no filter is applied and the whole
        // table is returned.
        if (dataStartDateTimestamp != 0 && dataEndDateTimestamp != 0)
            whereStatement = "time_stamp > " + dataStartDateTimestamp + " AND time_stamp < " + dataEndDateTimestamp;
        return new PartialBatteryUsageData(dataStartDateTimestamp, dataEndDateTimestamp,
                getMinTimeStamp(), getMaxTimeStamp(), selectDatabaseRecords(whereStatement));
    }


    /**
     * Both bounds are inclusive here, unlike the exclusive bounds in getDataForPeriod.
     */
    public void deleteDataInRange(long startDateTimestamp, long endDateTimestamp) {
        mDB.delete("usage", "time_stamp between ? and ?",
                new String[]{String.valueOf(startDateTimestamp), String.valueOf(endDateTimestamp)});
        dataChanged();
    }


    public void deleteAll() {
        mDB.delete("usage", null, null);
        dataChanged();
    }


    /**
     * Loads the full record or records at the minimum timestamp and returns the first one's time,
     * or 0 when the table is empty; getMaxTimeStamp works the same way with MAX.
     */
    private long getMinTimeStamp() {
        List<BatteryUsageRecord> c = selectDatabaseRecords("time_stamp = (" +
                "SELECT MIN(time_stamp)" +
                " FROM usage)");
        return c.size() > 0 ? c.get(0).mTimeStamp : 0;
    }


    private long getMaxTimeStamp() {
        List<BatteryUsageRecord> c = selectDatabaseRecords("time_stamp = (" +
                "SELECT MAX(time_stamp)" +
                " FROM usage)");
        return c.size() > 0 ? c.get(0).mTimeStamp : 0;
    }


    // returns timestamp of the moment when the charger was last unplugged
    public long getLastChargeTime() {

        List<BatteryUsageRecord> c;

        // start with timestamp of the last plugged record
        c = selectDatabaseRecords("time_stamp = (" +
                "SELECT MAX(time_stamp)" +
                " FROM usage" +
                " WHERE plugged <> 0" + ")");
        // No plugged record at all gives 0.
        long lastCharged = c.size() > 0 ? c.get(0).mTimeStamp : 0;
        if (lastCharged == 0)
            return 0;

        // then timestamp of the first not-plugged record after; falls back to the last plugged record
        c = selectDatabaseRecords("time_stamp = (" +
                "SELECT MIN(time_stamp)" +
                " FROM usage" +
                " WHERE plugged = 0" +
                " AND time_stamp > " + lastCharged + ")");
        long firstUnplugged = c.size() > 0 ? c.get(0).mTimeStamp : 0;
        // While the device is still plugged there is no later unplugged row, so the last plugged
        // timestamp is returned.
        if (firstUnplugged == 0)
            firstUnplugged = lastCharged;

        return firstUnplugged;
    }


    // returns minimum voltage
    public float getMinVoltage() {
        // Each extreme getter passes false for its minimum and true for its maximum.
        return mDBOpenHelper.queryExtreme("voltage", false);
    }


    // returns maximum voltage
    public float getMaxVoltage() {
        return mDBOpenHelper.queryExtreme("voltage", true);
    }


    public float getMinTemperature() {
        return mDBOpenHelper.queryExtreme("temperature", false);
    }


    public float getMaxTemperature() {
        return mDBOpenHelper.queryExtreme("temperature", true);
    }


    /**
     * Duplicate registrations are kept, so such a listener is called once per registration.
     */
    public void addOnDataChangedListener(OnDataChangedListener listener) {
        mListeners.add(listener);
    }


    public void removeOnDataChangedListener(OnDataChangedListener listener) {
        mListeners.remove(listener);
    }


    /**
     * Runs synchronously on the caller's thread in registration order. Only addRecord (when a row
     * is written), deleteDataInRange and deleteAll call this method.
     */
    private void dataChanged() {
        for (OnDataChangedListener listener : mListeners)
            listener.onDataChanged();
    }


    public interface OnDataChangedListener {
        void onDataChanged();
    }


    // ================= CSV Import/Export =================

    private List<BatteryUsageRecord> readCsv(File file) throws IOException {
        // Builds every record in memory before returning, so importFromCsv inserts nothing unless
        // the whole file parses.
        List<BatteryUsageRecord> allRecords = new ArrayList<>();
        BufferedReader br = null;
        String line;
        String cvsSplitBy = ",";

        try {
            br = new BufferedReader(new FileReader(file));
            // The first line is taken as the header and discarded, whatever it contains.
            br.readLine(); //skip labels line

            while ((line = br.readLine()) != null) {
                // A plain comma split, so a row with fewer than seven fields throws
                // ArrayIndexOutOfBoundsException when a missing index is read.
                String[] measurement = line.split(cvsSplitBy);
                BatteryUsageRecord it = new BatteryUsageRecord(
                        BatteryUsageRecord.dateStringToTimestamp(measurement[0]),
                        Float.valueOf(measurement[1]) / 100f,
                        Float.valueOf(measurement[2]),
                        Float.valueOf(measurement[3]),
                        CsvImportExport.strToPlug(measurement[4]),
                        CsvImportExport.strToStatus(measurement[5]),
                        CsvImportExport.strToScreen(measurement[6])
                );
                allRecords.add(it);
            }

        } catch (FileNotFoundException e) {
            // A missing file is logged and passed on, so importFromCsv reports failure.
            Log.e(LOG_TAG, e.getMessage());
            throw e;
        } finally {
            if (br != null)
                br.close();
        }

        return allRecords;
    }


    /**
     * Returns false for IOException from reading, a missing file included, or a malformed row.
     * Rows are inserted only after the whole file has been read.
     */
    public boolean importFromCsv(File file) {
        // Listeners are not notified after a successful import.
        List<BatteryUsageRecord> items;
        try {
            items = readCsv(file);
            insertRecords(items);
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
            return false;
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            Log.e(LOG_TAG, "Malformed CSV row", e);
            return false;
        }
        return true;
    }


    // ================= RandomData generation =================

    private float generateRandomVoltage() {
        return Tools.randomFloatInRange(3f, 4.5f);
    }


    private float generateRandomTemperature() {
        return Tools.randomFloatInRange(10f, 80f);
    }


    private float generateRandomChargeLevel() {
        return Tools.randomFloatInRange(0f, 1f);
    }


    /**
     * Picks each of the four plug codes with equal chance.
     */
    private int generateRandomPlugType() {
        return plugTypeCodes[Tools.random.nextInt(plugTypeCodes.length)];
    }


    /**
     * nextInt(5) yields 0 to 4, so statuses range from 1 to 5.
     */
    private int generateRandomStatus() {
        return (Tools.random.nextInt(5) + 1);
    }


    private boolean generateRandomScreenState() {
        return Tools.random.nextBoolean();
    }


    /**
     * Returns the generated records without writing them to the database.
     */
    public List<BatteryUsageRecord> generateBatteryGraphData(Calendar dataStartDateTime, Calendar dataEndDateTime, long generationStep) {
        long startDateTimestamp = dataStartDateTime.getTimeInMillis();
        long endDateTimestamp = dataEndDateTime.getTimeInMillis();
        List<BatteryUsageRecord> items = new ArrayList<>();

        // The start is inclusive and the end exclusive: a 1-hour span with a 15-minute step gives
        // 4 records. The step must be positive; a step of 0 never ends the loop.
        for (long i = startDateTimestamp; i < endDateTimestamp; i += generationStep) {
            BatteryUsageRecord it = new BatteryUsageRecord(i, generateRandomChargeLevel(), generateRandomVoltage(),
                    generateRandomTemperature(), generateRandomPlugType(), generateRandomStatus(), generateRandomScreenState());
            items.add(it);
        }
        return items;
    }

}
