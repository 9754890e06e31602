/*
 * List preference for the temperature unit that keeps its value in Settings rather than in its own
 * storage. Every setValue parses the value as an integer, which throws on non-numeric text, stores
 * it through Settings and refreshes the summary label.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.settings.SettingsSummaries;

public class TemperatureUnitsPreference extends ListPreference {

    private Context context;

    public TemperatureUnitsPreference(Context context) {
        super(context);
        this.context = context;
    }

    public TemperatureUnitsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The XML constructor loads the current unit from Settings. Because onSetInitialValue does
        // nothing, this is where an inflated preference gets its starting value.
        setValue(String.valueOf(Settings.getTemperatureUnit(context)));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Leave unimplemented
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        Settings.setTemperatureUnit(context, Integer.parseInt(value));
        setSummary(SettingsSummaries.getTemperatureUnitLabel(context));
    }

}
