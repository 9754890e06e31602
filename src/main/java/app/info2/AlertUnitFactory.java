package app.info2;

import android.content.Context;

import battery.BatteryEvent;

/**
 * Rebuilds a unit from its stored type, code and uuid: 0 battery level, 2 time estimation, 3
 * battery value, 5 additional information. Other types give null.
 */
public abstract class AlertUnitFactory
{
    public static BaseUnit create(Context context, BatteryEvent event, int type, int code, String uuid)
    {
        BaseUnit unit;
        switch (type)
        {
            case 0:
                unit = new SystemUnit(context);
                break;
            case 2:
                unit = new DeviceInfo(code, context, event);
                break;
            case 3:
                unit = new ActionUnit(code, context);
                break;
            case 5:
                unit = new ExtraUnit(context);
                break;
            default:
                return null;
        }
        unit.uuid = uuid;
        return unit;
    }
}
