/*
 * Pushes battery changes to widgets: update ignores the event passed in and only broadcasts a
 * normal update, so the redraw fetches the current event itself.
 */
package app.model;

import android.content.Context;

import battery.BatteryEvent;

public abstract class WidgetUpdater
{
    public static boolean isSupported()
    {
        return true;
    }

    public static void update(Context context, BatteryEvent batteryEvent)
    {
        updateInternal(context, batteryEvent);
    }


    private static void updateInternal(Context context, BatteryEvent batteryEvent)
    {


        BatteryWidgetProvider.sendNormalUpdate(context);
    }

}
