/*
 * Redraws the app's home-screen battery widgets and handles taps on them. Broadcasts from
 * sendNormalUpdate, sendForceUpdate and the system reach onReceive or onUpdate, which call
 * updateAll with a mode. updateAll walks each provider class, updateWidgets each placed widget of
 * that class, and updateWidget builds that widget's config, asks WidgetConfigCache whether a
 * redraw is due, renders the bitmap and stores the drawn values. A tap broadcasts a click action
 * back here, which opens the home activity.
 */
package app.model;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.RemoteViews;

import battery.BatteryEvent;
import base.AppContext;
import app.home.BatteryActivity;
import app.metrics.ActivityLog;
import app.overlay.IconRenderer;

import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.widget_configure.WidgetConfigureActivity;
import ch.garmevio.battery.core.widgets.WidgetProviderCompact;
import ch.garmevio.battery.core.widgets.WidgetProviderHorz;
import ch.garmevio.battery.core.widgets.WidgetProviderVert;

public abstract class BatteryWidgetProvider extends AppWidgetProvider
{

    public BatteryWidgetProvider()
    {
    }

    /**
     * Chooses the activity a widget tap opens: the free home class is loaded by name, the pro
     * build uses BaseHome, and any other build or a missing class gives null.
     */
    private Class getHomeClass()
    {
        try
        {
            if (AppContext.getInstance().isFreeVersion())
                return Class.forName("ch.garmevio.battery.free.HomeFree");
            if (AppContext.getInstance().isProVersion())
            {
                int firstPage = BaseHome.FIRST_PAGE;
                return BaseHome.class;
            }
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            return null;
        }
        return null;
    }

    /**
     * Maps the widget's provider class name to its saved settings; the horizontal and vertical
     * providers overwrite columns, rows and size, so a vertical widget reports size 1×2 and
     * orientation 2. An unknown provider name gives null.
     */
    private WidgetConfig buildConfig(String s, Context context, int i)
    {
        if (s.equals(WidgetProviderCompact.class.getName()))
        {
            return WidgetConfigureActivity.loadSettings(context, i);
        }
        if (s.equals(WidgetProviderHorz.class.getName()))
        {
            WidgetConfig widgetconfig1 = WidgetConfigureActivity.loadSettings(context, i);
            widgetconfig1.columns = 2;
            widgetconfig1.rows = 1;
            widgetconfig1.size = new Point(2, 1);
            return widgetconfig1;
        }
        if (s.equals(WidgetProviderVert.class.getName()))
        {
            WidgetConfig widgetconfig = WidgetConfigureActivity.loadSettings(context, i);
            widgetconfig.columns = 2;
            widgetconfig.rows = 2;
            widgetconfig.size = new Point(1, 2);
            return widgetconfig;
        } else
        {
            return null;
        }
    }

    /**
     * updateAll and WidgetChecker both iterate this list, so a provider missing here is neither
     * refreshed nor counted.
     */
    public static Class[] getProviderClasses()
    {
        return (new Class[] {
                WidgetProviderCompact.class, WidgetProviderHorz.class, WidgetProviderVert.class
        });
    }

    private void updateWidget(Context context, AppWidgetManager appwidgetmanager, int i, Class class1, BatteryEvent batteryEvent, int j)
    {
        ActivityLog.INSTANCE.recordWidgetUpdate(batteryEvent.getValue());
        android.appwidget.AppWidgetProviderInfo appwidgetproviderinfo = appwidgetmanager.getAppWidgetInfo(i);
        String s = appwidgetproviderinfo.provider.getClassName();
        WidgetConfig widgetconfig = buildConfig(s, context, i);
        // modes 1 and 3 always redraw, mode 2 only when the cached battery values changed
        if (j == 1 || j == 3 || WidgetConfigCache.getInstance().needsUpdate(i, batteryEvent, widgetconfig.layoutMode, widgetconfig.themeIndex, widgetconfig.themeName))
        {
            RemoteViews remoteviews = new RemoteViews(context.getPackageName(), 2131493071);
            Intent if1 = new Intent(context, class1);
            // The tap intent targets this provider class with the click action, so it returns to
            // onReceive.
            if1.setAction("ACTION_BATTERY_WIDGET_CLICKED");

            PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, if1, 0x4000000);
            try
            {
                remoteviews.setOnClickPendingIntent(2131296697, pendingintent);
                if (widgetconfig != null)
                {
                    Bitmap bitmap = IconRenderer.renderWithOverlay(context, widgetconfig, batteryEvent, null);
                    remoteviews.setImageViewBitmap(2131296697, bitmap);
                    // The cache is written only after a bitmap was rendered, so the next
                    // needsUpdate compares against what the widget shows.
                    WidgetConfigCache.getInstance().store(i, batteryEvent);
                }
            }
            catch (Exception exception)
            {
            }
            try
            {
                // Rendering failures are swallowed and the views are pushed anyway; a failed push
                // is ignored too.
                appwidgetmanager.updateAppWidget(i, remoteviews);
                return;
            }
            catch (Exception exception1)
            {
            }
        }
    }

    private void updateWidgets(Context context, Class class1, BatteryEvent batteryEvent, int i)
    {
        if (context == null)
        {
            return;
        }
        ComponentName component = new ComponentName(context, class1);
        int[] ai = AppWidgetManager.getInstance(context).getAppWidgetIds(component);
        for (int i1 = 0; i1 < ai.length; i1++)
        {
            if (batteryEvent != null)
                updateWidget(context, AppWidgetManager.getInstance(context), ai[i1], class1, batteryEvent, i);
        }
    }

    private void updateAll(Context context, int i)
    {
        AppContext appContext = AppContext.getInstance();
        // A battery event exists only when the app context is a BatteryActivity; otherwise it is
        // null and updateWidgets redraws nothing.
        BatteryEvent batteryevent = appContext instanceof BatteryActivity ? ((BatteryActivity) appContext).getCurrentEvent() : null;
        if (WidgetUpdater.isSupported())
        {
            Class aclass[] = getProviderClasses();
            for (int j = 0; j< aclass.length; j++)
                updateWidgets(context, aclass[j], batteryevent, i);

        }
    }

    /**
     * Both senders address WidgetProviderCompact only, but its onReceive calls updateAll, which
     * refreshes widgets of all three provider classes.
     */
    public static void sendForceUpdate(Context context)
    {
        Intent intent = new Intent(context, WidgetProviderCompact.class);
        intent.setAction("ACTION_UPDATE_WIDGETS_FORCE");
        context.sendBroadcast(intent);
    }

    public static void sendNormalUpdate(Context context)
    {
        Intent intent = new Intent(context, WidgetProviderCompact.class);
        intent.setAction("ACTION_UPDATE_WIDGETS_NORMAL");
        context.sendBroadcast(intent);
    }

    @Override
    public void onDeleted(Context context, int ai[])
    {
        super.onDeleted(context, ai);
        // Removes the stored settings of each deleted widget id.
        for (int i = 0; i<ai.length; i++)
            WidgetConfigureActivity.clearWidgetPrefs(context, ai[i]);
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate,
        // onDeleted and the others; the custom actions are then checked one by one.
        super.onReceive(context, intent);
        String s = intent.getAction();
        if ("ACTION_BATTERY_WIDGET_CLICKED".equals(s))
        {
            Class class1 = getHomeClass();
            // The extra marks the launch as coming from a widget; the new-task flag is needed
            // because a receiver's context has no activity task.
            Intent intent1 = new Intent(context, class1);
            intent1.putExtra("EXTRA_BOOLEAN_FROM_WIDGET", true);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent1);
        }
        if ("ACTION_UPDATE_WIDGETS_NORMAL".equals(s))
            updateAll(context, 2);
        if ("ACTION_UPDATE_WIDGETS_FORCE".equals(s))
            updateAll(context, 3);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appwidgetmanager, int ai[])
    {
        // Ignores the ids passed in and refreshes every widget of every provider, redrawing
        // without the cache check because mode 1 skips it.
        updateAll(context, 1);
        super.onUpdate(context, appwidgetmanager, ai);
    }

}
