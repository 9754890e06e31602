/*
 * Keeps a local SQLite database with one table of timestamped battery readings and device state
 * flags, and answers minimum or maximum queries on one column. The platform helper calls onCreate
 * for a new database, which builds the full current schema at once, and onUpgrade for a database
 * stored under an older version, which adds the missing columns step by step. queryExtreme opens a
 * readable database, runs a one-value aggregate query and turns the text result into a float.
 */
package app.battery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class BatteryDbHelper extends SQLiteOpenHelper
{
	private static final String db_name = "BatteryUsage";
	/**
	 * When this is raised, onUpgrade needs a matching step and onCreate the same columns, because
	 * new and upgraded databases must end up with identical tables.
	 */
	private static final int db_version = 5;
	
	public BatteryDbHelper(Context context)
	{
		super(context, db_name, null, db_version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL
		(
			"create table usage ("+
			" time_stamp INTEGER primary key, " +
			" charge_value REAL, "+
			" voltage REAL, " +
			" electric_current INTEGER, " +
			" temperature REAL, " +
			" electric_charge INTEGER, " +
			" plugged INTEGER, " +
			" status INTEGER, " +
			" screen_on INTEGER, " +
			" wifi_connection_on INTEGER, " +
			" mobile_connection_on INTEGER, " +
			" bluetooth_on INTEGER, " +
			" hardware_gps_on INTEGER" +
			" ) "
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int previousVersion, int newVersion)
	{
		// The checks are cumulative, not else-if: a database at version 2 runs the version 3, 4
		// and 5 steps in turn, so every later column gets added.
		if (previousVersion < 2)
		{
			db.execSQL("ALTER TABLE usage ADD voltage REAL");
			db.execSQL("ALTER TABLE usage ADD temperature REAL");
		}
		if (previousVersion < 3)
		{
			db.execSQL("ALTER TABLE usage ADD status INTEGER");
		}
		if (previousVersion < 4)
		{
			db.execSQL("ALTER TABLE usage ADD wifi_connection_on INTEGER");
			db.execSQL("ALTER TABLE usage ADD mobile_connection_on INTEGER");
			db.execSQL("ALTER TABLE usage ADD bluetooth_on INTEGER");
			db.execSQL("ALTER TABLE usage ADD hardware_gps_on INTEGER");
		}
		if (previousVersion < 5)
		{
			db.execSQL("ALTER TABLE usage ADD electric_current INTEGER");
			db.execSQL("ALTER TABLE usage ADD electric_charge INTEGER");
		}
	}
	public float queryExtreme(String colName, boolean max)
	{
		SQLiteDatabase db = getReadableDatabase();
		// colName is joined straight into the SQL text, so it must be an actual column name of the
		// usage table.
		SQLiteStatement st = db.compileStatement("SELECT "+(max?"MAX":"MIN")+"("+colName+") FROM "+"usage");
		String valueStr;
		try
		{
			valueStr = st.simpleQueryForString();
		}
		finally
		{
			st.close();
		}
		try
		{
			// On an empty table MIN/MAX yields SQL NULL, so valueStr is null and parseFloat throws
			// NullPointerException, which is caught and returned as 0; text that is not a number
			// also gives 0.
			float value = Float.parseFloat(valueStr);
			return value;
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return 0f;
		}
	}
}
