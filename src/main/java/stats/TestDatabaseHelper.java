/*
 * Creates the SQLite database file holding the tests table on first open, at schema version 3.
 */
package stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TestDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_TESTS = "tests";

	/**
	 * Column order matches the projection and index reads in StatsRecordStore.selectTests. Booleans are
	 * stored as INTEGER 0 or 1.
	 */
	private static final String CREATE_TABLE_TESTS =
		"create table "+ TABLE_TESTS +" ("
			+" ID integer primary key autoincrement, "
			+" type INTEGER, "
			+" duration INTEGER, "
			+" change REAL, "
			+" time INTEGER, "
			+" uploaded INTEGER, "
			+" fake INTEGER, "
			+" exported_to_pro INTEGER"
			+" ) "
			;

	private static final String DB_NAME = "BatteryTests";
	/**
	 * Raising this calls onUpgrade, which does nothing, so an existing table keeps its old
	 * columns.
	 */
	private static final int DB_VERSION = 3;

	public TestDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL(CREATE_TABLE_TESTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
