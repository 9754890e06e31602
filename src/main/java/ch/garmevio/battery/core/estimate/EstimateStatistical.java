/*
 * Learns the full-charge times for AC and USB, and the full standby discharge time, from the whole
 * usage history, and keeps them in static fields. getFullTime recalculates all three when the last
 * calculation is more than 12 hours away in either direction, then returns the value for the type,
 * or 0 for any other type. Charge times are full-scale extrapolations from charging intervals,
 * averaged after removing outliers. Standby uses the slower half of the screen-off discharge
 * intervals. When there is no usable data, fixed phone or tablet defaults are used.
 */
package ch.garmevio.battery.core.estimate;

import android.content.Context;
import android.os.BatteryManager;

import ch.garmevio.battery.core.usage.BatteryUsageManager;
import ch.garmevio.battery.core.usage.BatteryUsageRecord;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstimateStatistical 
{	
	private static final long HOUR = (1000 * 60 * 60);
	
	/**
	 * A charging interval counts only if it gains at least 0.20 over at least 30 minutes; a gap of
	 * 30 minutes or more between records ends it.
	 */
	private static final float MIN_CHARGE = 0.20f;
	private static final long MIN_CHARGE_TIME = 30 * 60 * 1000;
	private static final long MAX_CHARGE_GAP = 30 * 60 * 1000;
	
	/**
	 * A standby interval needs a drop of 0.04 over 3 hours; a gap of 6 hours or more restarts or
	 * discards it.
	 */
	private static final float MIN_DISCHARGE = 0.04f;
	private static final long MIN_DISCHARGE_TIME = 3 * HOUR;
	private static final long MAX_DISCHARGE_GAP = 6 * HOUR;
	
	private static final long DEFAULT_CHARGE_AC_PHONE = (long)(2 * HOUR);
	private static final long DEFAULT_CHARGE_USB_PHONE = (long)(3 * HOUR);
	private static final long DEFAULT_CHARGE_AC_TABLET = (long)(6 * HOUR);
	private static final long DEFAULT_CHARGE_USB_TABLET = (long)(9 * HOUR);
	
	private static final long STANDBY_DISCHARGE_PHONE = 125 * HOUR;
	private static final long STANDBY_DISCHARGE_TABLET = STANDBY_DISCHARGE_PHONE * 22 / 10;
	
	private static final long CACHE_FRESHNESS_TIME = 12 * HOUR;	// It does not take constant recalculation
	
	private static long mMemCached_ChargeAC = 0;
	private static long mMemCached_ChargeUSB = 0;
	private static long mMemCached_DischargeStandby = 0;
	/**
	 * Starting at 0 makes the first getFullTime call calculate, because now is far more than 12
	 * hours from it.
	 */
	private static long mMemCached_Calculated = 0;
	
	public static long getFullTime(Context context, int usage_type)
	{
		if (Math.abs(System.currentTimeMillis() - mMemCached_Calculated) > CACHE_FRESHNESS_TIME)
			calculateMemCache(context); // make sure it's fresh!
		
		long result = 0;
		switch (usage_type)
		{
		case Estimate.CHARGE_TIME_AC:
			result = mMemCached_ChargeAC;
			break;
		
		case Estimate.CHARGE_TIME_USB:
			result = mMemCached_ChargeUSB;
			break;
			
		case Estimate.STAND_BY:
			result = mMemCached_DischargeStandby;
			break;
		}
		return result;
	}
	
	private static void calculateMemCache(Context context)	// slow, use it rarely
	{
		BatteryUsageManager bum = BatteryUsageManager.getInstance(context);
		List<BatteryUsageRecord> all_records = bum.getAllRecords_Drop_TemperatureVoltage();
	
		boolean isTablet = Tools.isLarge() || Tools.isXLarge();
		calculateChargeTime(all_records, isTablet);
		calculateStandbyTime(all_records, isTablet);
	
		mMemCached_Calculated = System.currentTimeMillis();
	}

	private static void calculateChargeTime(List<BatteryUsageRecord> data, boolean isScreenLargeOrXLarge)
	{
		List<Long> chargesAC = new ArrayList<Long>();
		List<Long> chargesUSB = new ArrayList<Long>();
		
		getFullChargeTimesHistorical(data, chargesAC, chargesUSB);
		
		mMemCached_ChargeAC = getFilteredAverage_min3(chargesAC);
		mMemCached_ChargeUSB = getFilteredAverage_min3(chargesUSB);
		
		// Each list needs at least 3 values to give a nonzero average, so both lists can be 0 even
		// when some charges were seen.
		if (mMemCached_ChargeAC == 0 && mMemCached_ChargeUSB == 0)	// NO Data
		{
			mMemCached_ChargeAC = isScreenLargeOrXLarge ? DEFAULT_CHARGE_AC_TABLET : DEFAULT_CHARGE_AC_PHONE;
			mMemCached_ChargeUSB = isScreenLargeOrXLarge ? DEFAULT_CHARGE_USB_TABLET : DEFAULT_CHARGE_USB_PHONE;
		}
		else if (mMemCached_ChargeUSB == 0 && mMemCached_ChargeAC != 0) 
		{
			// USB is taken as 1.5 times slower than AC, so a 2-hour AC time gives a 3-hour USB
			// time; the branch below does the inverse.
			mMemCached_ChargeUSB = mMemCached_ChargeAC * 3 / 2;
		}
		else if (mMemCached_ChargeAC == 0 && mMemCached_ChargeUSB != 0) 
		{
			mMemCached_ChargeAC = mMemCached_ChargeUSB * 2 / 3;
		}
	}
	
	private static void calculateStandbyTime(List<BatteryUsageRecord> data, boolean isScreenLargeOrXLarge)
	{
		List<Long> discharges = new ArrayList<Long>();
		
		getDischargeTimesHistorical(data, discharges);
		
		// exclude urgent discharges, keep the slower half
		discharges = filterSlowestDischarges_leavePercentage(discharges, 0.50f);
		// Checked after halving, so at least 20 raw intervals are needed: 20 keep 10, while 19
		// keep only 9.
		if (discharges.size() < 10) discharges.clear(); // too few values, fall back to the default
		
		mMemCached_DischargeStandby = getAverage(discharges);
		
		if (mMemCached_DischargeStandby == 0)
		{	
			mMemCached_DischargeStandby = isScreenLargeOrXLarge ? STANDBY_DISCHARGE_TABLET : STANDBY_DISCHARGE_PHONE;
		}
	}
	
	private static long getFilteredAverage_min3(List<Long> charges)
	{
		return charges.size() >= 3 ? getFilteredAverage(charges) : 0;
	}

	private static long getAverage(List<Long> list)
	{
		long summ_charge_time = 0;
		for (int i = 0; i < list.size(); i++)
		{
			summ_charge_time += list.get(i);
		}
		return list.size() > 0 ? (summ_charge_time / list.size()) : 0;
	}
	
	private static long getFilteredAverage(List<Long> list)
	{
		long avg = getAverage(list);

		// Keeps only values strictly within 30% of the mean: with a mean of 100 minutes, 60 and
		// 130 are dropped and 75 is kept.
		long maxFilterDiff = (long)((double)avg * 0.3); // 0.3 = max diff
		
		// remove extremes
		List<Long> listFiltered = new ArrayList<Long>();
		for (int i = 0; i < list.size(); i++)
		{
			if (Math.abs(list.get(i) - avg) < maxFilterDiff)
			{
				listFiltered.add(list.get(i));
			}
		}
		
		long summ_charge_time_filtered = 0;
		for (int i = 0; i < listFiltered.size(); i++)
		{
			summ_charge_time_filtered += listFiltered.get(i);
		}
		
		// If every value is an outlier, the result is 0, which calculateChargeTime treats as no
		// data.
		return listFiltered.size() > 0 ? (summ_charge_time_filtered / listFiltered.size()) : 0;
	}
	
	
	private static List<Long> filterSlowestDischarges_leavePercentage(List<Long> list, float percentage_to_leave)
	{
		// Sorts the caller's list in place; the returned sublist is a view onto it.
		Collections.sort(list);
		
		// keep the given share of the longest discharge times
		int start_from = list.size() - ((int)((float)list.size() * percentage_to_leave));
		if (start_from <= 0) start_from = 0;
		list = list.subList(start_from, list.size());
		
		return list;
	}
	
	private static void getFullChargeTimesHistorical(List<BatteryUsageRecord> data, List<Long> out_ChargeTimesAC,
			List<Long> out_ChargeTimesUSB)
	{
		int startPos = -1;
		int startPlugged = -1;
		
		BatteryUsageRecord cur;
		// Starting from the first timestamp makes the first gap 0, so the first record can open an
		// interval.
		long prevTimeStamp = data.size() > 0 ? data.get(0).mTimeStamp : 0, x;

		// An interval that is still open when the data ends is not evaluated.
		for (int i = 0; i < data.size(); i++)
		{
			cur = data.get(i);
			
			// A record continues or opens an interval while it is plugged, below 0.99 and within
			// 30 minutes of its predecessor; any other record closes the interval.
			if (cur.mPlugged != 0 && cur.mChargeValue < 0.99 && cur.mTimeStamp - prevTimeStamp < MAX_CHARGE_GAP)
			// not the end of charging cycle, not a long gap between updates
			{
				if (startPos < 0)
				{
					startPos = i;
					startPlugged = cur.mPlugged;
				}
			}
			else if (startPos >= 0) // found not charging or big time gap or charging cycle finished with this round. Check previous interval
			{
				// The interval ends at the previous record, because the current one broke it.
				long timeChange = data.get(i - 1).mTimeStamp - data.get(startPos).mTimeStamp;
				float chargeChange = data.get(i - 1).mChargeValue - data.get(startPos).mChargeValue;
				
				if (timeChange >= MIN_CHARGE_TIME && !(chargeChange < MIN_CHARGE)) // let's think this is decent for estimation...
				{
					// Extrapolates to a full charge: gaining 0.4 in 2 hours gives 5 hours.
					x = (long) (timeChange / chargeChange); // full charge time
					// remember only charge times for same plugged state
					switch (startPlugged)
					{
						// Only the plug type at the start of the interval decides; any other plug
						// type is dropped.
						case BatteryManager.BATTERY_PLUGGED_AC:
							out_ChargeTimesAC.add(x);
							break;
							
						case BatteryManager.BATTERY_PLUGGED_USB:
							out_ChargeTimesUSB.add(x);
							break;
					}
				}
				
				// terminate the interval in any case
				startPos = -1;
				startPlugged = -1;
			}
			prevTimeStamp = cur.mTimeStamp;
		}
	}
	
	private static void getDischargeTimesHistorical(List<BatteryUsageRecord> data, List<Long> out_DischargeTimes)
	{
		int startPos = -1;
		
		BatteryUsageRecord cur;
		long prevTimeStamp = data.size() > 0 ? data.get(0).mTimeStamp : 0, x;

		for (int i = 0; i < data.size(); i++)
		{
			cur = data.get(i);
			
			// Only unplugged, screen-off records form standby intervals.
			if (cur.mPlugged == 0 && cur.mScreenOn == false)	// unplugged, screen off
			{
				if (cur.mTimeStamp - prevTimeStamp < MAX_DISCHARGE_GAP)
				{
					if (startPos < 0)
					{
						startPos = i;
					}
				}
				else
				{
					// After a gap of 6 hours or more, a new interval starts here and the open one
					// is dropped without evaluation.
					startPos = i;
				}
			}
			else if (startPos >= 0)
			{
				// review current interval
				if (cur.mTimeStamp - prevTimeStamp < MAX_DISCHARGE_GAP) // Not a too old interval
				{
					// let's evaluate the gotten interval
					long timeChange = data.get(i - 1).mTimeStamp - data.get(startPos).mTimeStamp;
					// Measured from start to end, so the value is positive while discharging.
					float chargeChange = data.get(startPos).mChargeValue - data.get(i - 1).mChargeValue;

					if (timeChange >= MIN_DISCHARGE_TIME && !(chargeChange < MIN_DISCHARGE)) // let's think this is decent for estimation...
					{
						// A drop of 0.1 over 12 hours gives 120 hours for a full battery.
						x = (long) (timeChange / chargeChange); // 100%
						out_DischargeTimes.add(x);
					}
				}
				startPos = -1;
			}
			prevTimeStamp = cur.mTimeStamp;
		}
	}
}
