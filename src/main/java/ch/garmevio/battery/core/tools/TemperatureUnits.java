/*
 * Holds integer codes and symbols for Celsius and Fahrenheit and the conversion between them. It
 * also gives a default unit by locale country: Fahrenheit for US and BZ, and Celsius otherwise.
 */
package ch.garmevio.battery.core.tools;

import java.util.Locale;

public class TemperatureUnits
{
	public static final int UNIT_CELSIUS = 0;
	public static final int UNIT_FAHRENHEIT = 1;

	public static final String DEGREE_CELSIUS = "\u2103";
	public static final String DEGREE_FAHRENHEIT = "\u2109";

	public static float celsiusToFahrenheit(float celsius)
	{
		return 9*celsius/5 + 32;
	}

	public static int getLocalCountryUnit()
	{
		String country = Locale.getDefault().getCountry();

		if ("US".equalsIgnoreCase(country) || "BZ".equalsIgnoreCase(country))
			return UNIT_FAHRENHEIT;

		return UNIT_CELSIUS;
	}
}
