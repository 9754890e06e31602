/*
 * Opens the battery usage SQLite database, creates its single table of time-stamped readings on
 * first use, and migrates older schemas by adding columns. It also reads the minimum or maximum of
 * one column as a float.
 */
package ch.garmevio.battery.core.usage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * SQL layer
 */
public class UsageDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_USAGE = "usage";
    private static final String DB_NAME = "BatteryUsage";
    private static final int DB_VERSION = 3;

    public UsageDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * time_stamp is the primary key, so two readings with the same time stamp cannot both be
     * stored.
     */
    private static final String CREATE_TABLE_TESTS = "create table " + TABLE_USAGE + " ( "
            + "time_stamp INTEGER primary key, "
            + " charge_value REAL, "
            + " voltage REAL, "
            + " temperature REAL, "
            + " plugged INTEGER, "
            + " status INTEGER, "
            + " screen_on INTEGER "
            + ") ";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TESTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The steps are cumulative: a version 1 database gets voltage, temperature and status,
        // while a version 2 database gets only status.
        if (oldVersion < 2) { //Adding tracking reading for Voltage and Temperature
            db.execSQL("ALTER TABLE " + TABLE_USAGE + " ADD voltage REAL");
            db.execSQL("ALTER TABLE " + TABLE_USAGE + " ADD temperature REAL");
        }

        if (oldVersion < 3) { //Adding Status
            db.execSQL("ALTER TABLE " + TABLE_USAGE + " ADD status INTEGER");
        }
    }

    public float getMinMaxColumnData(String column, boolean max) {
        SQLiteDatabase db = getReadableDatabase();
        // column must be one of the table's column names, since it becomes part of the SQL text.
        String sql = "SELECT " + (max ? "MAX" : "MIN") +  "(" + column + ") " + "FROM " + TABLE_USAGE;
        SQLiteStatement s = db.compileStatement(sql);
        String res;
        try {
            res = s.simpleQueryForString();
        } finally {
            s.close();
        }

        // A null or non-numeric result, such as MIN or MAX gives over an empty table, leaves 0.
        float f = 0.0f;
        try {
            f = Float.valueOf(res);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {

        }
        return f;
    }
}
