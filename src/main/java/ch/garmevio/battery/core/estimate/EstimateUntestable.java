/*
 * Estimates a full-battery time for a type that has no test of its own. Each of the four measured
 * test times is scaled by a reference ratio from ProportionsForComparsion, and the four results
 * are averaged.
 */
package ch.garmevio.battery.core.estimate;

import android.content.Context;

public class EstimateUntestable 
{
	public static long calculateDischargeTime(Context context, int usage_type)
	{
		// For example, a reference of 10 hours for the type and 20 hours for music, with 8 hours
		// measured for music here, gives 10 * 8 / 20 = 4 hours; multiplying before dividing keeps
		// integer precision.
		long taskmusic, taskvideo, taskinternet_wifi, taskinternet3g;

		// calc for all tests
		
		// (TestTime on another phone with known stress test) * (TestTime on current phone) / (TestTime on another phone for same task)
		
		taskmusic = ProportionsForComparsion.getAverageDischargeTime(usage_type) * EstimateTestable.getDischargeTime(context, Estimate.MUSIC)
				/ ProportionsForComparsion.getAverageDischargeTime(Estimate.MUSIC);

		taskvideo = ProportionsForComparsion.getAverageDischargeTime(usage_type) * EstimateTestable.getDischargeTime(context, Estimate.VIDEO)
				/ ProportionsForComparsion.getAverageDischargeTime(Estimate.VIDEO);

		taskinternet_wifi = ProportionsForComparsion.getAverageDischargeTime(usage_type) * EstimateTestable.getDischargeTime(context, Estimate.INTERNET_WIFI)
				/ ProportionsForComparsion.getAverageDischargeTime(Estimate.INTERNET_WIFI);

		taskinternet3g = ProportionsForComparsion.getAverageDischargeTime(usage_type) * EstimateTestable.getDischargeTime(context, Estimate.INTERNET_3G)
				/ ProportionsForComparsion.getAverageDischargeTime(Estimate.INTERNET_3G);
		
		
		// average
		long time = (taskmusic + taskvideo + taskinternet_wifi + taskinternet3g) / 4;
		
		return time;
	}
}
