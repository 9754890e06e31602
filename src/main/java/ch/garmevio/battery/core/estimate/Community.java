/*
 * Reads full-battery discharge times for the four testable usage types from the stored community
 * data; it returns 0 when no data is stored or for any other type, so that callers fall back to
 * another source.
 */
package ch.garmevio.battery.core.estimate;

import android.content.Context;

import app.batterystats.BatteryStats;
import ch.garmevio.battery.core.settings.Settings;

public class Community 
{
	// Average estimations from community, based on inbuilt stress tests.
	
	public static long getAverageDischargeTime(Context context, int type)
	{
		long time = 0;
		BatteryStats data = Settings.getCommunityData(context);
		if (data != null)
		{
			switch (type)
			{
			case Estimate.MUSIC:
				time = data.music;
				break;
				
			case Estimate.VIDEO:
				time = data.video;
				break;
			
			case Estimate.INTERNET_WIFI:
				time = data.internetWifi;
				break;
			
			case Estimate.INTERNET_3G:
				time = data.internetMobile;
				break;
			}
		}
		return time;
	}
}
