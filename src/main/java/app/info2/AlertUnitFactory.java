package app.info2;

import android.content.Context;

import battery.BatteryEvent;

/**
 * Rebuilds a unit from its stored type and code: 0 battery level, 2 time estimation, 3 battery
 * value, 5 additional information. Other types give null.
 */
public abstract class AlertUnitFactory
{
    public static BaseUnit create(Context context, BatteryEvent event, int type, int code, String uuid)
    {
        switch (type)
        {
            case 0:
                return new SystemUnit(context);
            case 2:
                return new DeviceInfo(code, context, event);
            case 3:
                return new ActionUnit(code, context);
            case 5:
                return new ExtraUnit(context);
            default:
                return null;
        }
    }
}
