package ch.garmevio.battery.core.estimate;

import android.content.Context;

import ch.garmevio.battery.core.usage.BatteryUsageManager;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstimateHistorical
{
	//12 hours
	private static final long CACHE_FRESHNESS_TIME	= 12*60*60*1000;
	private static final long HOUR					= 60*60*1000;
	
	
	//When no general data is available...
	//tablets get higher default times, because their batteries are bigger
	private static final long DEFAULT_CHARGE_AC_PHONE		= 2*HOUR;
	private static final long DEFAULT_CHARGE_AC_TABLET		= 6*HOUR;
	private static final long DEFAULT_CHARGE_USB_PHONE		= 3*HOUR;
	private static final long DEFAULT_CHARGE_USB_TABLET		= 9*HOUR;
	private static final long STANDBY_DISCHARGE_PHONE		= 100*HOUR;
	private static final long STANDBY_DISCHARGE_TABLET		= 250*HOUR;
	
	private static long mMemCached_ChargeAC = 0;
	private static long mMemCached_ChargeUSB = 0;
	private static long mMemCached_DischargeStandby = 0;
	private static long mMemCached_Calculated = 0;
	
	public static long getFullTime(Context ctx, int what)
	{
		// Math.abs also forces a recalculation if the clock moved backwards; the initial timestamp
		// of 0 makes the first call calculate.
		if(Math.abs(System.currentTimeMillis() - mMemCached_Calculated) > CACHE_FRESHNESS_TIME)//recalculate if too old
		{
			calculateMemCache(ctx);
		}
		
		long result = 0;
		
		// Any other value of what returns 0.
		switch(what)
		{
			case 1:
				result = mMemCached_DischargeStandby;
				break;
			case 8:
				result = mMemCached_ChargeAC;
				break;
			case 19:
				result = mMemCached_ChargeUSB;
				break;
		}
		
		return result;
	}
	
	private static void calculateMemCache(Context ctx)
	{
		//CHARGE
		List<Long> chargesAC = new ArrayList<Long>();
		List<Long> chargesUSB = new ArrayList<Long>();
		
		// Fewer than 3 samples in a list count as no data and give 0 here.
		BatteryUsageManager.getInstance(ctx).getFullChargeTimesHistorical(chargesAC, chargesUSB);
		
		mMemCached_ChargeAC = getFilteredAverage_min3(chargesAC);
		mMemCached_ChargeUSB = getFilteredAverage_min3(chargesUSB);
		
		
		if(mMemCached_ChargeAC == 0 && mMemCached_ChargeUSB == 0)
		{
			//There is no experience yet
			//Set default values according to the device type - tablet or phone
			boolean isTablet = Tools.isScreenLarge(ctx) || Tools.isScreenExtraLarge(ctx);
			
			mMemCached_ChargeAC = isTablet ? DEFAULT_CHARGE_AC_TABLET : DEFAULT_CHARGE_AC_PHONE;
			mMemCached_ChargeUSB = isTablet ? DEFAULT_CHARGE_USB_TABLET : DEFAULT_CHARGE_USB_PHONE;
		}
		else if(mMemCached_ChargeUSB == 0 && mMemCached_ChargeAC != 0)
		{
			// USB charging is taken as 1.5 times AC, e.g. 2 hours AC gives 3 hours USB.
			mMemCached_ChargeUSB = 3*mMemCached_ChargeAC/2;
		}
		else if(mMemCached_ChargeAC == 0 && mMemCached_ChargeUSB != 0)
		{
			// The inverse ratio, e.g. 9 hours USB gives 6 hours AC.
			mMemCached_ChargeAC = 2*mMemCached_ChargeUSB/3;
		}
		
		//DISCHARGE
		List<Long> discharges = new ArrayList<Long>();
		// Fewer than 7 samples keep none after filtering, so the average is 0 and the defaults
		// below apply.
		BatteryUsageManager.getInstance(ctx).getDischargeTimesHistorical(discharges);
		
		//use only 15% of the slowest discharges
		discharges = filterSlowestDischarges(discharges, 0.15f);
		
		//standby is estimated as twice the average of the slowest discharges
		mMemCached_DischargeStandby = 2*getAverage(discharges);
		
		if(mMemCached_DischargeStandby == 0)
		{
			//There is no experience yet
			//Set default values according to the device type - tablet or phone
			boolean isTablet = Tools.isScreenLarge(ctx) || Tools.isScreenExtraLarge(ctx);
			mMemCached_DischargeStandby = isTablet ? STANDBY_DISCHARGE_TABLET : STANDBY_DISCHARGE_PHONE;
		}
		
		// Stamped only after every value is set, including defaults.
		mMemCached_Calculated = System.currentTimeMillis();
	}
	
	private static long getFilteredAverage_min3(List<Long> charges)
	{
		if(charges.size() >= 3)
			return getFilteredAverage(charges);
		else
			return 0;
	}
	
	private static long getAverage(List<Long> list) 
	{
		long sum = 0;
		for(int i=0;i<list.size();i++)
			sum += list.get(i);
		if(list.size()>0)
			return sum/list.size();
		else
			return 0;
	}
	
	/*
	 * This finds an initial average, but then filters the values that significantly deviate from it
	 * and calculates another average after that
	 */
	private static long getFilteredAverage(List<Long> list)
	{
		long avg = getAverage(list);
		
		//a maximum difference between the initial average and individual values allowed
		long maxFilterDiff = (long)(avg * 0.3);
		
		List<Long> listFiltered = new ArrayList<Long>();
		for(int i=0;i<list.size();i++)
		{
			// Strict bound: for an average of 10 hours only values between 7 and 13 hours are
			// kept. An average below 4 gives a bound of 0, so nothing is kept and 0 is returned.
			if(Math.abs(list.get(i) - avg) < maxFilterDiff)//filter values too far from the initial average. Such as big and too short values
			{
				listFiltered.add(list.get(i));
			}
		}
		
		long sum = 0;
		for(int i=0;i<listFiltered.size();i++)
			sum += listFiltered.get(i);
		if(listFiltered.size()>0)
			return sum/listFiltered.size();
		else
			return 0;
	}
	
	private static List<Long> filterSlowestDischarges(List<Long> list, float leaveOnlyPercentage)
	{
		// Sorts the caller's list in place.
		Collections.sort(list);
		// For example, 20 entries keep the 3 longest, from index 17.
		int start_from = list.size() - (int)(list.size()*leaveOnlyPercentage);
		
		if(start_from<=0)
			start_from = 0;
		
		return list.subList(start_from, list.size());
	}
	
}
