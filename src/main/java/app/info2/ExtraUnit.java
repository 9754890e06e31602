package app.info2;

import android.content.Context;

import ch.garmevio.battery.core.R;

/**
 * Fixed entry with type 5 and code 0. getCode is overridden, so the inherited code field is
 * ignored; a uuid is set only by AlertUnitFactory.
 */
public class ExtraUnit extends BaseUnit
{
    private String title;

    public ExtraUnit(Context context)
    {
        title = context.getString(R.string.unit_additional_battery_information);
    }

    @Override
    public int getType()
    {
        return 5;
    }

    @Override
    public int getCode()
    {
        return 0;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_section_battery;
    }
}
