/*
 * Converts Celsius to Fahrenheit and picks the display unit from the default locale's country.
 */
package app.battery.ui;

import java.util.Locale;

public abstract class TemperatureUtils {

    public static float celsiusToFahrenheit(float temperature) {
        // Example: 100 gives 212, and -40 gives -40.
        return temperature * 9.0F / 5.0F + 32.0F;
    }

    // 1 (Fahrenheit) for the US and Belize, otherwise 0 (Celsius)
    public static int getTemperatureUnit() {
        String countryFromLocale = Locale.getDefault().getCountry();
        return !"US".equalsIgnoreCase(countryFromLocale) && !"BZ".equalsIgnoreCase(countryFromLocale) ? 0 : 1;
    }
}
