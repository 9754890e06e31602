/*
 * Picks a temperature unit from the default locale's country and converts Celsius to Fahrenheit,
 * with degree symbols for both units.
 */
package ch.garmevio.battery.core.tools;

import java.util.Locale;

public class Temperature
{

	public static final int UNIT_CELSIUS	= 0;
	public static final int UNIT_FAHRENHEIT	= 1;	
	
	/*
	 * Finds the preferred temperature unit from the default locale's country
	 */
	static public int getLocalCountryUnit()
	{
       String country = Locale.getDefault().getCountry();
       // Only the US and BZ country codes, in any letter case, yield Fahrenheit; every other
       // country gets Celsius.
       if( "US".equalsIgnoreCase( country ) ||
           "BZ".equalsIgnoreCase( country ) ) {
           return UNIT_FAHRENHEIT;
       }
       return UNIT_CELSIUS;
	}
	
	static public float celsiusToFahrenheit(float t)
	{
		// Example: 100 gives 900/5 + 32 = 212.
		return (t*9)/5 + 32;
	}

	public static final String DEGREE_CELSIUS		= "\u2103";
	public static final String DEGREE_FAHRENHEIT	= "\u2109";
}
