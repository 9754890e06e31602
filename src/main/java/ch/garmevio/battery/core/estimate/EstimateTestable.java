/*
 * Chooses a full-battery discharge time for the four testable types from three sources in order:
 * this phone's own tests, then community data, then the diagonal-scaled default, moving on
 * whenever a source returns 0. getDataSource reports which source that chain reaches, and
 * getDataSourceSummary rolls the four types up into one calibration status.
 */
package ch.garmevio.battery.core.estimate;

import android.content.Context;

public class EstimateTestable 
{
	/**
	 * Three of the four types from one source are enough for that source's summary.
	 */
	private static final int ENOUGH_LOCAL_TESTS_TO_BE_CALIBRATED = 3;
	private static final int ENOUGH_LOCAL_TESTS_TO_BE_COMMUNITY = 3;
	
	public static long getDischargeTime(Context context, int usage_type)
	{
		long time = OwnCalibration.getAverageDischargeTime(context, usage_type);
		if (time == 0)
			time = Community.getAverageDischargeTime(context, usage_type);
		if (time == 0)
			time = AbstractPhone.getAverageDischargeTime(context, usage_type);
		
		return time;
	}
	
	public static final int SOURCE_OWN_CALIBRATION = 1;
	public static final int SOURCE_COMMUNITY_DATA = 2;
	public static final int SOURCE_ABSTRACT_PHONE = 3;
	
	public static int getDataSource(Context context, int usage_type)
	{
		int source = SOURCE_OWN_CALIBRATION;
		long time = OwnCalibration.getAverageDischargeTime(context, usage_type);
		if (time == 0)
		{
			source = SOURCE_COMMUNITY_DATA;
			time = Community.getAverageDischargeTime(context, usage_type);
		}
		if (time == 0)
		{
			source = SOURCE_ABSTRACT_PHONE;
		}
		
		return source;
	}
	
	public static final int SUMMARY_CALIBRATED = 1;
	public static final int SUMMARY_PART_CALIBRATED_COMMUNITY = 2;
	public static final int SUMMARY_COMMUNITY = 3;
	public static final int SUMMARY_PART_CALIBRATED_AVERAGE = 4;
	public static final int SUMMARY_AVERAGE = 5;
	
	public static int getDataSourceSummary(Context context)
	{
		int summary = SUMMARY_PART_CALIBRATED_AVERAGE;

		int[] tests = new int[] {  getDataSource(context, Estimate.MUSIC),
									getDataSource(context, Estimate.VIDEO),
									getDataSource(context, Estimate.INTERNET_WIFI),
									getDataSource(context, Estimate.INTERNET_3G) };

		int own_calibrated = 0;
		int community_data = 0;
		int abstract_phone = 0;
		
		for (int index = 0; index < tests.length; index++)
		{
			if (tests[index] == SOURCE_OWN_CALIBRATION)
				own_calibrated++;
			if (tests[index] == SOURCE_COMMUNITY_DATA)
				community_data++;
			if (tests[index] == SOURCE_ABSTRACT_PHONE)
				abstract_phone++;
		}
		
		// For example, own, own, community, default: no count reaches 3 and one default exists, so
		// the result is SUMMARY_PART_CALIBRATED_AVERAGE; own, own, community, community gives
		// SUMMARY_PART_CALIBRATED_COMMUNITY.
		if (own_calibrated >= ENOUGH_LOCAL_TESTS_TO_BE_CALIBRATED)
			summary = SUMMARY_CALIBRATED;
		else if (community_data >= ENOUGH_LOCAL_TESTS_TO_BE_COMMUNITY)
			summary = SUMMARY_COMMUNITY;
		else if (abstract_phone == tests.length)
			summary = SUMMARY_AVERAGE;
		else if (abstract_phone > 0)
			summary = SUMMARY_PART_CALIBRATED_AVERAGE;
		else summary =  SUMMARY_PART_CALIBRATED_COMMUNITY;
		
		return summary;
	}
}
