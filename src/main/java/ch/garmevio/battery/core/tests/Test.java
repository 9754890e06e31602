/*
 * Holds one battery test record: a type code, a fake flag, a duration, a battery change, a
 * timestamp and upload/export flags. It maps the type code to localized short and full names and a
 * drawable, and estimates full discharge time from duration and change.
 */
package ch.garmevio.battery.core.tests;

import android.content.Context;

import ch.garmevio.battery.core.R;

public class Test {

	public static final int GROUP_REAL = 0;
	public static final int GROUP_FAKE = 1;

	public static final int MUSIC = 1;
	public static final int VIDEO = 2;
	public static final int INTERNET_WIFI = 3;

	public long id;

	public int type;
	public int fake;

	public long duration;
	public float change;

	public long time;

	public boolean exported_to_pro;
	public boolean uploaded;

	public Test(){
	}

	/**
	 * The duration is stored as passed in seconds. exported_to_pro always starts false, and id is
	 * left at 0.
	 */
	public Test(int type, long duration_sec, float change, long time, boolean uploaded, int fake) {
		this.type = type;
		this.duration = duration_sec;
		this.change = change;
		this.time = time;
		this.uploaded = uploaded;
		this.fake = fake;
		this.exported_to_pro = false;
	}

	public String getShortName(Context context) {

		switch (type) {
		case MUSIC:
			return context.getString(R.string.short_calibration_music);
		case VIDEO:
			return context.getString(R.string.short_calibration_video);
		case INTERNET_WIFI:
			return context.getString(R.string.short_calibration_internet_wifi);
		default:
			// Any type outside 1 to 3, including the default 0, yields "-".
			return"-";
		}
	}

	public String getFullName(Context context) {

		switch  (type) {
		case MUSIC:
			return context.getString(R.string.calibration_music);
		case VIDEO:
			return context.getString(R.string.calibration_video);
		case INTERNET_WIFI:
			return context.getString(R.string.calibration_internet_wifi);
		default:
			return"-";
		}
	}

	public int getIcon() {

		switch (type) {
        case MUSIC:
            return R.drawable.mode_music;
        case VIDEO:
            return R.drawable.mode_video;
        case INTERNET_WIFI:
            return R.drawable.mode_internet;
        default:
            // Unknown types return 0 instead of a drawable id.
            return 0;
        }
	}

	public long getFullBatteryDischargeTime()
    {
        // Divides in float, then truncates. For example, 3600 and 12.5 give 288. A change of 0
        // makes infinity, cast to Long.MAX_VALUE, or NaN when duration is also 0, cast to 0.
        return (long) ((float) duration / change);
    }
}
