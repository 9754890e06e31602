/*
 * Turns one piece of battery data, picked by an integer code from 1 to 5, into display text:
 * health, technology, temperature, voltage or time since the last charge. The four-argument
 * getInformation sends each code to its own private formatter and returns an empty string for any
 * other code. The three-argument form never fakes values. With fakeForScreenshots set, temperature
 * and voltage use fixed constants, and the temperature unit follows the device language instead of
 * the stored setting.
 */
package ch.garmevio.battery.core.tools;

import android.content.Context;
import android.os.BatteryManager;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.usage.BatteryUsageManager;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.common.tools.Tools;

import java.util.Locale;

public class AdditionalInformation
{
	/**
	 * These fixed readings replace live data when faking for screenshots. The temperature is in
	 * Celsius, before any unit conversion.
	 */
	private static final float FAKED_TEMPERATURE = 25;
	private static final float FAKED_VOLTAGE = 3.925f;

	public static String getInformation(Context ctx, int what, BatteryInformation batteryInfo)
	{
		return getInformation(ctx, what, batteryInfo, false);
	}

	public static String getInformation(Context ctx, int what, BatteryInformation batteryInfo, boolean fakeForScreenshots)
	{
		switch (what)
		{
			case 1:
				return getBatteryHealth(ctx, batteryInfo);
			case 2:
				return getBatteryTechnology(ctx, batteryInfo);
			case 3:
				return getBatteryTemperature(ctx, batteryInfo, fakeForScreenshots);
			case 4:
				return getBatteryVoltage(ctx, batteryInfo, fakeForScreenshots);
			case 5:
				return getTimeSinceCharge(ctx, batteryInfo);
		}
		return "";
	}

	private static String getBatteryHealth(Context ctx, BatteryInformation batteryInfo)
	{
		int resId = 0;
		// Maps the BatteryManager health constant to a localized string. Any value not listed here
		// falls back to the unknown-health text.
		switch (batteryInfo.getHealth())
		{
			case BatteryManager.BATTERY_HEALTH_COLD:
				resId = R.string.battery_health_cold;
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				resId = R.string.battery_health_dead;
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				resId = R.string.battery_health_good;
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				resId = R.string.battery_health_overheat;
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				resId = R.string.battery_health_over_voltage;
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				resId = R.string.battery_health_unknown;
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				resId = R.string.battery_health_unspecified_failure;
				break;
			default:
				resId = R.string.battery_health_unknown;
				break;

		}
		return ctx.getString(resId);
	}

	private static String getBatteryTechnology(Context ctx, BatteryInformation batteryInfo)
	{
		return batteryInfo.getTechnology();
	}

	private static String getBatteryTemperature(Context ctx, BatteryInformation batteryInfo, boolean fakeForScreenshots)
	{
		float temperature = fakeForScreenshots ? FAKED_TEMPERATURE : batteryInfo.getTemperature();
		int unit = fakeForScreenshots ? getFakedUnit() : Settings.getTemperatureUnit(ctx);
		String degree = TemperatureUnits.DEGREE_CELSIUS;

		// The temperature is treated as Celsius and converted only for the Fahrenheit unit, so 25
		// becomes 9*25/5+32 = 77.
		if (unit == TemperatureUnits.UNIT_FAHRENHEIT)
		{
			temperature = TemperatureUnits.celsiusToFahrenheit(temperature);
			degree = TemperatureUnits.DEGREE_FAHRENHEIT;
		}

		// Example: 31.46 gives round(314.6) = 315, and dividing by the float 10 gives 31.5.
		temperature = Math.round(temperature*10)/10f;	// round to 1 decimal

		return ""+temperature+" "+degree;
	}

	/**
	 * Used only when faking: an English language gets Fahrenheit and every other language gets
	 * Celsius, whatever the country.
	 */
	private static int getFakedUnit()
	{
		String language = Locale.getDefault().getLanguage();
		if ("en".equals(language))
			return TemperatureUnits.UNIT_FAHRENHEIT;
		else
			return TemperatureUnits.UNIT_CELSIUS;
	}

	private static String getBatteryVoltage(Context ctx, BatteryInformation batteryInfo, boolean fakeForScreenshots)
	{
		float voltage = fakeForScreenshots ? FAKED_VOLTAGE : batteryInfo.getVoltage();
		return voltage+" "+ctx.getString(R.string.volt_short);
	}

	private static String getTimeSinceCharge(Context ctx, BatteryInformation batteryInfo)
	{
		// while plugged in there is no time since the last charge to show
		if (batteryInfo != null && batteryInfo.getPlugged() != 0)
			return "--";

		long lastEndCharge = BatteryUsageManager.getInstance(ctx).getLastChargeTime();
		// A zero stored time is treated as no recorded charge end, so the age shows as unknown.
		if (lastEndCharge == 0)
			return "??";
		// The elapsed milliseconds since the stored charge end are formatted by the shared Tools
		// helper.
		long dt = System.currentTimeMillis() - lastEndCharge;
		return Tools.formatDHHMM_DayExtraShort(dt);
	}
}
