package ch.garmevio.battery.core.estimate;

import android.content.Context;

import ch.garmevio.battery.core.tests.TestManager;
import ch.garmevio.battery.core.tests.TestResult;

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
		// Types outside the four stay 0 and are passed to selectTests as such.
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
		
		TestManager manager = TestManager.getInstance(context);
		List<TestResult> tests = manager.selectTests(test_type); // Get all tests to date
		long sum = 0;
		int count = 0;
		for (TestResult test : tests)
		{
			// Skips tests flagged fake and those with a change of 0.02 or less.
			if (test.fake == 0 && test.change > 0.02f)
			{
				sum += test.getFullBatteryDischargeTime();
				count++;
			}
		}
		
		return count > 0 ? (sum / count) : 0;
	}
}
