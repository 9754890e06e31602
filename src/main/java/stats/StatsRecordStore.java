package stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished calibration tests of this device, in the database "StatsRecords". getInstance
 * shares one store; open gives a separate one that the caller closes.
 */
public class StatsRecordStore {

    private static final String TABLE = "records";
    private static final String COLUMNS = "ID, type, duration, level_drop, time, uploaded, fake, device_id, seen";

    private static StatsRecordStore instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private StatsRecordStore(Context context) {
        this.context = context.getApplicationContext();
        helper = new SQLiteOpenHelper(this.context, "StatsRecords", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE + " ("
                        + " ID integer primary key autoincrement, type INTEGER, duration INTEGER,"
                        + " level_drop REAL, time INTEGER, uploaded INTEGER, fake INTEGER,"
                        + " device_id TEXT, seen INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized StatsRecordStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StatsRecordStore(context);
        }
        return instance;
    }

    public static StatsRecordStore open(Context context) {
        return new StatsRecordStore(context);
    }

    /**
     * After close the next call opens the database again.
     */
    public void close() {
        helper.close();
    }

    /** All records, newest first. */
    public List<StatsRecord> getRecords() {
        return select(null, null);
    }

    /** The records that are (true) or are not yet (false) on the statistics server. */
    public List<StatsRecord> getRecords(boolean uploaded) {
        return select("uploaded = ?", new String[]{uploaded ? "1" : "0"});
    }

    /**
     * Stores a new record (id 0) and gives it its id; a stored one is updated.
     */
    public void save(StatsRecord record) {
        if (record.id == 0) {
            record.id = helper.getWritableDatabase().insert(TABLE, null, toValues(record));
        } else {
            update(record);
        }
    }

    public void update(StatsRecord record) {
        helper.getWritableDatabase().update(TABLE, toValues(record), "ID = ?", new String[]{"" + record.id});
    }

    public void delete(long id) {
        helper.getWritableDatabase().delete(TABLE, "ID = ?", new String[]{"" + id});
    }

    private ContentValues toValues(StatsRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("type", record.type);
        cv.put("duration", record.duration);
        cv.put("level_drop", record.levelDrop);
        cv.put("time", record.time);
        cv.put("uploaded", record.uploaded ? 1 : 0);
        cv.put("fake", record.fake);
        cv.put("device_id", record.deviceId);
        cv.put("seen", record.seen ? 1 : 0);
        return cv;
    }

    private List<StatsRecord> select(String where, String[] args) {
        List<StatsRecord> records = new ArrayList<StatsRecord>();
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{COLUMNS}, where, args, null, null, "time desc");
        try {
            while (c.moveToNext()) {
                StatsRecord record = new StatsRecord(c.getInt(1), c.getLong(2), c.getFloat(3), c.getLong(4),
                        c.getInt(5) != 0, c.getInt(6), c.getString(7));
                record.id = c.getLong(0);
                record.seen = c.getInt(8) != 0;
                records.add(record);
            }
        } finally {
            c.close();
        }
        return records;
    }
}
