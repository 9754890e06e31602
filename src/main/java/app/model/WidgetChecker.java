/*
 * Reports whether any widget of the app is placed, by summing the widget ids of every class in
 * BatteryWidgetProvider.getProviderClasses; a sum of zero gives false.
 */
package app.model;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public abstract class WidgetChecker
{
    public static boolean hasWidgets(Context context)
    {
        AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
        Class aclass[] = BatteryWidgetProvider.getProviderClasses();
        int i = 0;
        for (int j = 0; j<aclass.length; j++)
            i += appwidgetmanager.getAppWidgetIds(new ComponentName(context, aclass[j])).length;
        return i > 0;
    }
}
