/*
 * Battery value units for the unit picker and widgets: the code passed in picks the title and
 * icon, and getValueId hands the same code to ValueFormatter. The title is looked up once when the
 * unit is built; the icon is resolved on each call.
 */
package app.info2;

import android.content.Context;

import ch.garmevio.battery.core.R;

/**
 * A battery value unit (type 3). Its code is the value id that ValueFormatter formats, e.g. 3 for
 * the temperature.
 */
public class ActionUnit extends BaseUnit
{
    private String title;

    public ActionUnit(int code, Context context)
    {
        this.code = code;
        // Resolved once here, so getTitle only returns the cached text and later changes to the
        // code field leave the title unchanged.
        title = titleFor(code, context);
    }

    @Override
    public int getType()
    {
        return 3;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int getIcon()
    {
        // Codes 1 to 8 match titleFor and ValueFormatter; any other code gives 0, for which
        // UnitListAdapter adds no icon image.
        switch (code)
        {
            case 1: return R.drawable.ic_unit_health;
            case 2: return R.drawable.ic_unit_technology;
            case 3: return R.drawable.ic_unit_temperature;
            case 4: return R.drawable.ic_unit_voltage;
            case 5: return R.drawable.ic_unit_power;
            case 6: return R.drawable.ic_unit_current;
            case 7: return R.drawable.ic_unit_time_since_charge;
            case 8: return R.drawable.ic_unit_charge_counter;
            default: return 0;
        }
    }

    public int getValueId()
    {
        // The unit's code is the value id itself, e.g. 5 makes ValueFormatter show power from
        // voltage times current.
        return code;
    }

    /**
     * An unknown code gives an empty title.
     */
    private static String titleFor(int code, Context context)
    {
        // Same code set as getIcon; keep the two switches in step when adding a value.
        switch (code)
        {
            case 1: return context.getString(R.string.unit_health);
            case 2: return context.getString(R.string.unit_technology);
            case 3: return context.getString(R.string.unit_temperature);
            case 4: return context.getString(R.string.unit_voltage);
            case 5: return context.getString(R.string.unit_power);
            case 6: return context.getString(R.string.unit_current);
            case 7: return context.getString(R.string.unit_time_since_charge);
            case 8: return context.getString(R.string.unit_charge_counter);
            default: return "";
        }
    }
}
