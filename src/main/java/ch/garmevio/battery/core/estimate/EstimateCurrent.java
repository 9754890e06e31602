/*
 * Projects the time to empty or to full from the slope of the latest continuous block of usage
 * records in the last two hours. A record is dropped when its charge is within half a percent of
 * the previously kept one. The last three kept points must all move the same way under an
 * unchanged plug state; otherwise NotEnoughDataForEstimation is thrown.
 */
package ch.garmevio.battery.core.estimate;

import android.content.Context;

import ch.garmevio.battery.core.usage.BatteryUsageManager;
import ch.garmevio.battery.core.usage.BatteryUsageRecord;
import ch.garmevio.battery.core.usage.PartialBatteryUsageData;

import java.util.ArrayList;
import java.util.List;

public class EstimateCurrent 
{
	private static final long DEFAULT_PERIOD = 60*60*2*1000;
	private static final float HALF_PERCENT = 0.005f;
	private static final int MIN_DIFF_PERCENT_POINTS_FOR_GOOD_ESTIMATION = 3;
	
	public static long getEstimation(Context context) throws NotEnoughDataForEstimation
	{
		BatteryUsageManager bum = BatteryUsageManager.getInstance(context);
		long now = System.currentTimeMillis();
		PartialBatteryUsageData all = bum.getDataForPeriod(now - DEFAULT_PERIOD, now);
		
		List<List<BatteryUsageRecord>> datas = all.getDatas();
		
		if (datas.size() > 0)
		{
			List<BatteryUsageRecord> last_solid = datas.get(datas.size() - 1);
			if (last_solid.size() >= MIN_DIFF_PERCENT_POINTS_FOR_GOOD_ESTIMATION)
			{
				ArrayList<BatteryUsageRecord> points = new ArrayList<BatteryUsageRecord>();
			
				// Starts far outside any charge value, so the first record is always kept.
				float last_charge_value = -1000.0f;
				int i;
				for (i = 0; i < last_solid.size(); i++)
				{
					if (Math.abs(last_solid.get(i).mChargeValue - last_charge_value) > HALF_PERCENT)
					{
						points.add(last_solid.get(i));
						last_charge_value = last_solid.get(i).mChargeValue;
					}
				}
				
				if (points.size() >= MIN_DIFF_PERCENT_POINTS_FOR_GOOD_ESTIMATION)
				{
					BatteryUsageRecord first = points.get(points.size() - 3);
					BatteryUsageRecord second = points.get(points.size() - 2);
					BatteryUsageRecord third = points.get(points.size() - 1);
				
					float change1 = second.mChargeValue - first.mChargeValue;
					float change2 = third.mChargeValue - second.mChargeValue;
					
					boolean equal_plugged_state = (first.mPlugged == second.mPlugged) &&
													 (second.mPlugged == third.mPlugged);
					boolean is_plugged = third.mPlugged != 0;
					boolean correct_discharge = equal_plugged_state && (!is_plugged) && (change1 < 0) && (change2 < 0);
					boolean correct_charge = equal_plugged_state && is_plugged && (change1 > 0) && (change2 > 0);
					
					if ( correct_discharge || correct_charge )
					{
						// For example, losing 0.01 over 360000 ms gives -36000000 ms per full
						// charge, which is 10 hours.
						float speed_inverted = (float)(third.mTimeStamp - second.mTimeStamp) / change2; // time in ms per full charge
						// Discharging at 0.5 with that speed gives (0 - 0.5) * -36000000 =
						// 18000000 ms, which is 5 hours; when charging, both factors are positive.
						long time_left = (long) (((correct_discharge ? 0f : 1f) - third.mChargeValue) * speed_inverted);	// 0% or 100%
						// The time elapsed since the newest kept record is subtracted, so the
						// result refers to now.
						return Math.abs(time_left) - (System.currentTimeMillis() - third.mTimeStamp);	// subtract the time passed from last record
					}
				}
			}
		}
		
		throw new NotEnoughDataForEstimation();
	}
}
