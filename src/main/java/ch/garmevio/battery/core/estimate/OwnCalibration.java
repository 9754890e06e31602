package ch.garmevio.battery.core.estimate;

import android.content.Context;

import stats.StatsRecord;
import stats.StatsRecordStore;

import java.util.List;

// Average discharge times from the stress tests run on this phone.

public class OwnCalibration 
{
	/**
	 * Averages full-discharge times of this phone's tests for the type; returns 0 when none
	 * qualify.
	 */
	public static long getAverageDischargeTime(Context context, int type)
	{
		// Types outside the four stay 0, which no record has.
		int test_type = 0;
		
		switch (type)
		{
		case Estimate.MUSIC:
			test_type = 1;
			break;
			
		case Estimate.VIDEO:
			test_type = 2;
			break;
		
		case Estimate.INTERNET_WIFI:
			test_type = 3;
			break;
		
		case Estimate.INTERNET_3G:
			test_type = 4;
			break;
			
		}
		
		List<StatsRecord> tests = StatsRecordStore.getInstance(context).getRecords(); // Get all tests to date
		long sum = 0;
		int count = 0;
		for (StatsRecord test : tests)
		{
			// Skips other types, tests flagged fake and those with a change of 0.02 or less.
			if (test.type == test_type && test.fake == 0 && test.change > 0.02f)
			{
				sum += test.getFullBatteryDischargeTime();
				count++;
			}
		}
		
		return count > 0 ? (sum / count) : 0;
	}
}
