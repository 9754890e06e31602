/*
 * Turns a usage type and the current battery state into a remaining time in milliseconds.
 * getTimeEstimation dispatches by type: standby and charging use the learned full times from
 * EstimateStatistical, the four testable types use EstimateTestable, other types are derived
 * through EstimateUntestable, and a few types are fixed fractions of the music estimate. Current
 * usage tries the live trend from EstimateCurrent and falls back to a charge or reading estimate.
 * getNetworkTalkTime picks the talk type that matches the current network.
 */
package ch.garmevio.battery.core.estimate;

import android.content.Context;
import android.os.BatteryManager;

import app.battery.ui.NetworkTypeProvider;

import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.common.tools.Tools;

public class Estimate 
{
	public static final int STAND_BY			=	1;
	public static final int MUSIC				=	2;
	public static final int VIDEO				=	3;
	public static final int INTERNET_WIFI		=	4;
	public static final int INTERNET_3G			=	5;	// mobile data, actually
	public static final int TALK_2G				=	6;
	public static final int TALK_3G				=	7;
	public static final int TALK_4G				=	8;
	
	public static final int CHARGE_TIME_AC		=	9;
	public static final int CHARGE_TIME_USB		=	20;
	
	public static final int GAMES_2D			=	10;
	public static final int GAMES_3D			=	11;
	public static final int READING				=	12;
	public static final int GPS_NAVIGATION		=	13;
	public static final int VIDEO_CHAT			=	14;
	public static final int TAKE_PHOTOS			=	15;
	public static final int RECORD_VIDEO		=	16;
	public static final int LED_FLASHLIGHT		=	17;
	public static final int VOIP_WIFI			=	18;
	public static final int VOIP_MOBILE			=	19;
	public static final int RECORD_VOICE		=	23;
	public static final int ONLINE_RADIO_WIFI	=	21;
	public static final int ONLINE_RADIO_MOBILE	=	22;

	public static final int CURRENT_USAGE		=	24;
	
	/**
	 * One hour in milliseconds; every time in this class is in ms.
	 */
	private static final long HOUR = 3600*1000;
	
	// Full-charge flashlight discharge times
	private static final long LED_DISCHARGE_PHONE = 5*HOUR/2;
	private static final long LED_DISCHARGE_TABLET = 7*HOUR/2;
	
	private static boolean isTestable(int usage_type)
	{
		return (usage_type == MUSIC ||
				usage_type == VIDEO ||
				usage_type == INTERNET_WIFI ||
				usage_type == INTERNET_3G);
	}
	
	public static long getTimeEstimation(Context context, int usage_type, BatteryInformation information)
	{
		long time = 0;
	
		// Used as a 0-to-1 fraction: full-battery times are multiplied by it, and charge times by
		// the part that is still missing.
		float chargePercent = information.getChargeLevel();
		
		switch (usage_type)
		{
		case Estimate.STAND_BY:
			time = (long)(EstimateStatistical.getFullTime(context, usage_type) * chargePercent);
			break;
			
		case Estimate.CHARGE_TIME_AC:
		case Estimate.CHARGE_TIME_USB:
			time = EstimateStatistical.getFullTime(context, usage_type);
			// Only the missing part still has to charge: at 0.6 with a 3-hour full charge, 0.4 * 3
			// = 1.2 hours remain.
			time = (long) ((1f - chargePercent) * time);
			break;
			
		case Estimate.RECORD_VOICE:
			// The music estimate already includes the charge level, so it is not scaled again;
			// voice recording gets 90% of it.
			time = (long)((double)getTimeEstimation(context, Estimate.MUSIC, information) * 0.90);
			break;

		case Estimate.ONLINE_RADIO_WIFI:
			time = (long)((double)getTimeEstimation(context, Estimate.MUSIC, information) * 0.8);
			break;
			
		case Estimate.ONLINE_RADIO_MOBILE:
			time = (long)((double)getTimeEstimation(context, Estimate.MUSIC, information) * 0.53);
			break;
			
		case Estimate.LED_FLASHLIGHT:
			boolean isTablet = Tools.isLarge() || Tools.isXLarge();
			time = (long) ((isTablet ? LED_DISCHARGE_TABLET : LED_DISCHARGE_PHONE) * chargePercent);
			break;
		
		case Estimate.CURRENT_USAGE:
			try
			{
				// Throws when recent history shows no clear trend; the fallback below handles that
				// case.
				time = EstimateCurrent.getEstimation(context);
			}
			catch (NotEnoughDataForEstimation e)
			{
				if (information.getPlugged() != 0) 
				{
					switch (information.getPlugged())
					{
						case BatteryManager.BATTERY_PLUGGED_AC:
							time = getTimeEstimation(context, Estimate.CHARGE_TIME_AC, information);
							break;
						
						case BatteryManager.BATTERY_PLUGGED_USB:
							time = getTimeEstimation(context, Estimate.CHARGE_TIME_USB, information);
							break;
						
						case BatteryManager.BATTERY_PLUGGED_WIRELESS:
							// Wireless charging, like an unknown source, is taken as twice the USB
							// time.
							time = 2 * getTimeEstimation(context, Estimate.CHARGE_TIME_USB, information);
							break;
							
						default:
							time = 2 * getTimeEstimation(context, Estimate.CHARGE_TIME_USB, information);
					}
				}
				else
				{
					// With no charger and no trend, the reading estimate stands in for typical
					// use.
					time = getTimeEstimation(context, Estimate.READING, information);
				}
			}
			break;
			
		default:
			// Both helpers return a full-battery time, which is scaled here by the charge level.
			if (isTestable(usage_type))
			{
				time = (long)(EstimateTestable.getDischargeTime(context, usage_type) * chargePercent);
			}
			else
			{
				time = (long)(EstimateUntestable.calculateDischargeTime(context, usage_type) * chargePercent);
			}
		}
		
		return time;
	}
	
	public static long getNetworkTalkTime(BatteryInformation information)
	{
		long time = 0;
		NetworkTypeProvider.NetworkType type = NetworkTypeProvider.getCurrentNetworkType();
		Context context = BatteryApp.getAppContext();
		switch (type)
		{
		case NETWORK_2G:
			time = getTimeEstimation(context, Estimate.TALK_2G, information);
			break;
		
		case NETWORK_3G:
			time = getTimeEstimation(context, Estimate.TALK_3G, information);
			break;
			
		case NETWORK_4G:
		// An unknown network is treated as 4G; any value not listed here leaves 0.
		case UNKNOWN:
			time = getTimeEstimation(context, Estimate.TALK_4G, information);
			break;
		}
		return time;
	}
}
