/*
 * Reads and writes StatsRecord rows in the tests table through one writable SQLite connection
 * opened in the constructor. getInstance hands out a shared process-wide instance, while open and
 * getRemoteInstanceForFreeApp build separate ones that their callers must close. Writes go through
 * updateTest, which inserts or updates depending on the record id. Reads map each cursor row back
 * into a new StatsRecord, newest time first.
 */
package stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StatsRecordStore {

	private static final int ALL_TYPES = 0;

	private static StatsRecordStore mInstance = null;
	
	private TestDatabaseHelper dbOpenHelper;
	private SQLiteDatabase db;

	public static StatsRecordStore getInstance(Context context)
	{
		if (mInstance == null)
		{
			synchronized(StatsRecordStore.class)
			{
				// Check again in case another thread created this
				// while we were waiting
				if(mInstance == null)
				{
					mInstance = new StatsRecordStore(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Opens the same database inside another installed package by building a context for it, and
	 * returns null when that package context can't be created.
	 */
	public static StatsRecordStore getRemoteInstanceForFreeApp(Context context)
	{
		Context free;
		try {
			free = context.createPackageContext("ch.garmevio.battery.free", Context.CONTEXT_INCLUDE_CODE);
			if (free == null)
				return null;
		} catch (Exception e) {
			return null;
		}

		return new StatsRecordStore(free);
	}


	/**
	 * A separate instance on this app's database, which the caller closes.
	 */
	public static StatsRecordStore open(Context context)
	{
		return new StatsRecordStore(context);
	}

	/**
	 * Closes both the connection and the helper; calling this on the shared getInstance object
	 * leaves its later users with a closed database.
	 */
	public void close()
	{
		db.close();
		dbOpenHelper.close();
	}

	private StatsRecordStore(Context context) {
		super();

		dbOpenHelper = new TestDatabaseHelper(context);
		db = dbOpenHelper.getWritableDatabase();
	}

	/**
	 * update and save behave the same: each updates the row with the record's id, or inserts a new
	 * row while the id is still 0.
	 */
	public long update(StatsRecord tr)
	{
		return updateTest(tr, false);
	}

	public long save(StatsRecord tr)
	{
		return updateTest(tr, false);
	}

	public long addTest(StatsRecord tr)
	{
		return updateTest(tr, true);
	}

	/**
	 * Returns the new row id after an insert and 0 after an update. The id is not written back
	 * into tr, so the caller must store it to update the row later.
	 */
	private long updateTest(StatsRecord tr, boolean addAsNew)
	{
		long id = 0;
		ContentValues cv = new ContentValues();
		cv.put("type", tr.type);
		cv.put("duration", tr.duration);
		cv.put("change", tr.change);
		cv.put("time", tr.time);
		cv.put("uploaded", tr.uploaded);
		cv.put("fake", tr.fake);
		cv.put("exported_to_pro", tr.exported_to_pro);
		
		// addTest inserts even when tr.id is set, so calling it twice with one record makes two
		// rows.
		if (addAsNew || tr.id == 0)
		{
			id = db.insert(TestDatabaseHelper.TABLE_TESTS, null, cv);
		}
		else
		{
			db.update(TestDatabaseHelper.TABLE_TESTS, cv, "ID = " + tr.id, null);
		}
		
		return id;
	}

	public void delete(long id)
	{
		db.delete(TestDatabaseHelper.TABLE_TESTS, "ID = " + id, null);
	}

	public List<StatsRecord> getRecords()
	{
	    return selectTests(ALL_TYPES);
	}
	
	public List<StatsRecord> selectTests(int type)
	{
		List<StatsRecord> resultset = new ArrayList<StatsRecord>();

		String WHERE_STATEMENT = null;
		// ALL_TYPES is 0, which matches no StatsRecord type, so it means no filter.
		if( type != ALL_TYPES )
		{
		    WHERE_STATEMENT = "type = "+type;
		}
				
		// The projection is one comma-joined string, and the index reads below depend on its
		// column order.
		Cursor c = db.query(TestDatabaseHelper.TABLE_TESTS, new String[] {
				"ID, type, duration, change, time, uploaded, fake, exported_to_pro"},
				WHERE_STATEMENT,
				null,
				null,
				null,
				"time desc"  );
		    
		if (c.moveToFirst())
		{
			do {
				StatsRecord tr = new StatsRecord();
				tr.id = c.getInt(0);
				tr.type = c.getInt(1);
				tr.duration = c.getLong(2);
				tr.change = c.getFloat(3);
				tr.time = c.getLong(4);
				tr.uploaded = c.getInt(5) != 0;
				tr.fake = c.getInt(6);
				tr.exported_to_pro = c.getInt(7) != 0;

				resultset.add(tr);

			} while (c.moveToNext());
		}

		if (c != null && ! c.isClosed())
		{
			c.close();
		}
		
		return resultset;
	}
	
	/* select all tests relating to upload status */
	public List<StatsRecord> getRecords(boolean flag)
	{
		List<StatsRecord> resultset = new ArrayList<StatsRecord>();

		String WHERE_STATEMENT = "uploaded = 0";
		if(flag)
		{
		    WHERE_STATEMENT = "uploaded <> 0";
		}
				
		Cursor c = db.query(TestDatabaseHelper.TABLE_TESTS, new String[] {
				"ID, type, duration, change, time, uploaded, fake, exported_to_pro"},
				WHERE_STATEMENT,
				null,
				null,
				null,
				"time desc"  );
		    
		if (c.moveToFirst())
		{
			do {
				StatsRecord tr = new StatsRecord();
				tr.id = c.getInt(0);
				tr.type = c.getInt(1);
				tr.duration = c.getLong(2);
				tr.change = c.getFloat(3);
				tr.time = c.getLong(4);
				tr.uploaded = c.getInt(5) != 0;
				tr.fake = c.getInt(6);
				tr.exported_to_pro = c.getInt(7) != 0;

				resultset.add(tr);

			} while (c.moveToNext());
		}

		if (c != null && ! c.isClosed())
		{
			c.close();
		}
		
		return resultset;
	}

	/**
	 * Builds four sample records in memory only; nothing is read or stored. The three arrays are
	 * index-aligned, and since id -1 is nonzero, passing one of these records to save would update
	 * rather than insert.
	 */
	public List<StatsRecord> getFakedList()
	{
		List<StatsRecord> list = new ArrayList<StatsRecord>();

		int[] types = new int[]{ StatsRecord.INTERNET_MOBILE, StatsRecord.INTERNET_WIFI, StatsRecord.VIDEO, StatsRecord.MUSIC };
		long[] duration = new long[]{ 1800000 , 2000000 , 1700000, 1600000 };
		float[] change = new float[]{ 0.12f , 0.08f , 0.09f , 0.03f };

		for (int i = 0; i < types.length; i++)
		{
			StatsRecord tr = new StatsRecord();
			tr.id = -1;
			tr.type = types[i];
			tr.duration = duration[i];
			tr.change = change[i];
			tr.time = 1356998400000l;
			tr.uploaded = true;
			tr.fake = 0;
			tr.exported_to_pro = true;

			list.add(tr);
		}

		return list;
	}
}
