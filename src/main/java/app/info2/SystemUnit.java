package app.info2;

import android.content.Context;

import ch.garmevio.battery.core.R;

/**
 * The battery level alone (type 0): the widget shows the charge in percent.
 */
public class SystemUnit extends BaseUnit
{
    private String title;

    public SystemUnit(Context context)
    {
        title = context.getString(R.string.unit_battery_level);
    }

    @Override
    public int getType()
    {
        return 0;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_section_battery;
    }
}
