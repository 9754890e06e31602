/*
 * Holds one battery test result in public fields that mirror the tests table StatsRecordStore
 * reads and writes. It also maps its type code to display strings and an icon resource.
 * getFullBatteryDischargeTime projects how long a whole charge would last from the measured
 * duration and the fraction of charge used.
 */
package stats;

import android.content.Context;

import ch.garmevio.battery.core.R;

public class StatsRecord {

	/**
	 * Type codes stored in the type column; any other value falls to the default branches below.
	 */
	public static final int MUSIC = 1;
	public static final int VIDEO = 2;
	public static final int INTERNET_WIFI = 3;
	public static final int INTERNET_MOBILE = 4;
	
	public static final int GROUP_REAL = 0;
	public static final int GROUP_FAKE = 1;

	/**
	 * Stays 0 until read from the database, and StatsRecordStore treats 0 as not yet inserted.
	 */
	public long id;
	public int     type;
	public long    duration;
	public float   change;
	public long    time;
	public boolean uploaded;
	public int fake;
	public boolean exported_to_pro;
	/** Neither is stored: seen marks the records BaseHome has shown, deviceId names the device. */
	public boolean seen;
	public String deviceId;
	
	public StatsRecord()
	{
	}
	
	/**
	 * Delegates to the six-argument constructor and then sets deviceId, which only this
	 * constructor sets.
	 */
	public StatsRecord(int type, long duration, float change, long time, boolean uploaded, int fake, String deviceId)
	{
		this(type, duration, change, time, uploaded, fake);
		this.deviceId = deviceId;
	}
	
	public StatsRecord(int type, long duration, float change, long time, boolean uploaded, int fake)
	{
		this.type = type;
		this.duration = duration;
		this.change = change;
		this.time = time;
		this.uploaded = uploaded;
		this.fake = fake;
		// exported_to_pro starts false, and the store writes it on every insert or update.
		this.exported_to_pro  = false;
	}

	/**
	 * Unknown types give "-" here and in getTitle, while getIconRes gives 0 instead.
	 */
	public String getShortName(Context context) {
		String res;
		switch (type) {
		case MUSIC:
			res = context.getString(R.string.short_calibration_music);
			break;
		case VIDEO:
			res = context.getString(R.string.short_calibration_video);
			break;
		case INTERNET_WIFI:
			res = context.getString(R.string.short_calibration_internet_wifi);
			break;
		case INTERNET_MOBILE:
			res = context.getString(R.string.short_calibration_internet_mobile);
			break;
		default:
			res = "-";
		}
		return res;
	}

	public String getTitle(Context context) {
		String res;
		switch (type) {
		case MUSIC:
			res = context.getString(R.string.calibration_music);
			break;
		case VIDEO:
			res = context.getString(R.string.calibration_video);
			break;
		case INTERNET_WIFI:
			res = context.getString(R.string.calibration_internet_wifi);
			break;
		case INTERNET_MOBILE:
			res = context.getString(R.string.calibration_internet_mobile);
			break;
		default:
			res = "-";
		}
		return res;
	}

	public int getIconRes()
	{
		int res;
		switch( type )
		{
	case MUSIC: 
		res = R.drawable.mode_music; 
		break;
	case VIDEO: 
		res = R.drawable.mode_video; 
		break;
	case INTERNET_WIFI: 
		res = R.drawable.mode_internet_wifi; 
		break;
	case INTERNET_MOBILE: 
		res = R.drawable.mode_internet_mobile; 
		break;
	default: 
		res = 0;
		}
		
		return res;
	}

	/**
	 * Divides duration by change, the fraction of charge used, and truncates the result: a
	 * duration of 1800000 with a change of 0.12 gives 15000000, in the same unit as duration. A
	 * change of zero returns 0.
	 */
	public long getFullBatteryDischargeTime()
	{
		long result = 0;

		try
		{
			// float division does not throw on zero, so guard it explicitly
			if (change != 0)
			{
				result = (long) (duration / change);
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}
}
