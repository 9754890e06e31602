/*
 * Base provider shared by the three widget classes in listWidgetClasses; it draws each instance as
 * a battery bitmap from the last battery info that UpdateWidgetService holds. Updates from the
 * system redraw every instance, updateWidgetsForce also redraws all of them, and
 * updateWidgetsNormal redraws only the instances that WidgetsUpToDate reports as stale. Each
 * received broadcast also rechecks whether the widget update service should run. A click opens the
 * home activity, and deleting instances removes their stored configuration.
 */
package ch.garmevio.battery.core.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.widget.RemoteViews;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.components.BatteryForWidgets;
import ch.garmevio.battery.core.configure_widget.WidgetConfigureActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.battery.core.tools.BatteryInformation;

public abstract class WidgetProviderBase extends AppWidgetProvider {

	private static final String ACTION_BATTERY_WIDGET_CLICKED
			= "ACTION_BATTERY_WIDGET_CLICKED";
	private static final String ACTION_UPDATE_WIDGETS_NORMAL
			= "ACTION_UPDATE_WIDGETS_NORMAL";
	private static final String ACTION_UPDATE_WIDGETS_FORCE
			= "ACTION_UPDATE_WIDGETS_FORCE";
	/**
	 * Where an update came from; UPDATE_BY_OS and UPDATE_BY_APP_NOCONDITIONAL skip the staleness
	 * check in myUpdateWidget.
	 */
	private static final int UPDATE_BY_OS = 1;
	private static final int UPDATE_BY_APP = 2;
	private static final int UPDATE_BY_APP_NOCONDITIONAL = 3;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateAllWidgets(context, UPDATE_BY_OS);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches the standard widget actions to onUpdate, onDeleted and the
		// other callbacks.
		super.onReceive(context, intent);

		// Runs on every broadcast, so the update service starts or stops as widget instances
		// appear or disappear.
		ServiceController.checkWidgetService( context );
		
		String action = intent.getAction();
		
		// Widget click
		if (ACTION_BATTERY_WIDGET_CLICKED.equals(action)) {
			Intent intentDetails = new Intent(context, getHomeClass( context ));
			intentDetails.putExtra("EXTRA_BOOLEAN_FROM_WIDGET", true);
			// NEW_TASK is needed because a receiver context is not an activity; SINGLE_TOP reuses
			// the activity when it is already on top.
			intentDetails.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentDetails);
		}

		// Updating by the application
		if (ACTION_UPDATE_WIDGETS_NORMAL.equals(action)) {
			updateAllWidgets(context, UPDATE_BY_APP);
		} else if (ACTION_UPDATE_WIDGETS_FORCE.equals(action)) {
			updateAllWidgets(context, UPDATE_BY_APP_NOCONDITIONAL);
		}

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		for (int i=0; i<appWidgetIds.length; i++) {
			WidgetConfigureActivity.deleteConfiguration(context, appWidgetIds[i]);
		}
	}

	private Class<?> getHomeClass(Context context) {
		// Stays null when neither build flag is set or the class cannot be loaded; when both are
		// set, the second assignment wins.
		Class<?> home = null;
		try {
			if (GarmevioApp.isFree()) // Free version
				home = Class.forName("ch.garmevio.battery.free.HomeFree");
			if (GarmevioApp.isPro()) // Pro version
				home = Class.forName("ch.garmevio.battery.core.Home");
		} catch (ClassNotFoundException e) {}
		return home;
	}

	private void updateAllWidgets(Context context, int update_by) {
		// Nothing is redrawn until the service holds battery data.
		if (UpdateWidgetService.hasData()) {
			Class<?>[] list = listWidgetClasses();
			for( int i=0; i<list.length; i++ ) {
				updateAllInstances(context
					, list[i]
					, UpdateWidgetService.getLastBatteryInfo()
					, update_by
				);
			}
		}
	}

	private void myUpdateWidget(Context context
			, AppWidgetManager widgetManager
			, int appWidgetId
			, Class<?> clazz
			, BatteryInformation batteryInfo
			, int update_by) {

		// The provider class name decides how getWidgetConfiguration loads and overrides the
		// stored configuration.
		String provider_class_name = widgetManager.getAppWidgetInfo(appWidgetId).provider.getClassName();
		WidgetConfiguration config = getWidgetConfiguration(provider_class_name, context, appWidgetId);

		// WidgetsUpToDate is asked only for UPDATE_BY_APP, and its record is refreshed only after
		// a bitmap has been drawn.
		boolean update_necessary =
				update_by == UPDATE_BY_OS || update_by == UPDATE_BY_APP_NOCONDITIONAL || WidgetsUpToDate.getInstance().isWidgetUpdateNeeded(appWidgetId, batteryInfo,
						config.mInfoUnitType, config.mInfoUnitCode);
		if ( update_necessary ) {
			RemoteViews remoteViews = new RemoteViews( context.getPackageName(), R.layout.widget_layout );
			Intent active = new Intent(context, clazz);
			active.setAction(ACTION_BATTERY_WIDGET_CLICKED);
			// The click intent carries only the provider class and action, with request code 0 and
			// no widget id.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
			try {
				remoteViews.setOnClickPendingIntent( R.id.mImageView
					, actionPendingIntent
				);
				if (config != null) {
					float scaleFontSize = 1.0f;
					// Font scaling applies only to single-cell widgets: thin with no info unit
					// gives 1.5, fat with an info unit 0.8, thin with an info unit 1.2, and
					// anything else stays at 1.0.
					if (config.getSurfaceArea() == 1) {
						boolean hasContent = config.mInfoUnitType != 0;
						if (!hasContent && config.mStyle == WidgetConfiguration.STYLE_THIN) scaleFontSize = 1.5f;
						if (hasContent && config.mStyle == WidgetConfiguration.STYLE_FAT) scaleFontSize = 0.8f;
						if (hasContent && config.mStyle == WidgetConfiguration.STYLE_THIN) scaleFontSize = 1.2f;
					}
					Bitmap bitmap;
					bitmap = BatteryForWidgets.drawBitmap(context
							, config
							, batteryInfo
							, scaleFontSize
					);
					remoteViews.setImageViewBitmap( R.id.mImageView, bitmap);
					WidgetsUpToDate.getInstance().widgetUpdated(appWidgetId, batteryInfo);
				}
			} catch (Exception e) {}
			// The views are pushed even when drawing threw, so the click handler set above still
			// reaches the widget.
			widgetManager.updateAppWidget( appWidgetId, remoteViews );
		}
	}

	public static boolean hasWidgetInstances(Context context) {
		// Before JELLY_BEAN_MR2 the feature is not queried; from then on, a device without the
		// app-widget feature reports no instances.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)) {
			Class<?>[] list = listWidgetClasses();
			for (int i = 0; i < list.length; i++) {
				final ComponentName provider = new ComponentName(context, list[i]);
				final int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					return true;
				}
			}
		}
		return false;
	}

	private void updateAllInstances(
			Context context
			, Class<?> clazz
			, BatteryInformation batteryInfo
			, int update_by)
	{
		if ( context != null ) {
			final ComponentName provider = new ComponentName(context, clazz);
			final int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
			for (int i=0; i<appWidgetIds.length; i++) {
				// With null battery info no instance is drawn.
				if (batteryInfo!=null) {
					myUpdateWidget( context
							, AppWidgetManager.getInstance( context )
							, appWidgetIds[ i ]
							, clazz
							, batteryInfo
							, update_by
					);
				}
			}
		}
	}

	private static Class<?>[] listWidgetClasses() {
		return new Class<?>[] {
			WidgetProviderCompact.class
			, WidgetProviderHorz.class
			, WidgetProviderVert.class
		};
	}

	/**
	 * Compact widgets use the stored configuration as it is; horizontal and vertical ones load it
	 * and then force thin style, their orientation and a 2x1 or 1x2 size. Any other class name
	 * gives null.
	 */
	private WidgetConfiguration getWidgetConfiguration(String class_name, Context context, int appWidgetId) {
		WidgetConfiguration configuration = null;
		if ( class_name.equals(WidgetProviderCompact.class.getName() ) ) {
			configuration = WidgetConfigureActivity.loadConfiguration(context, appWidgetId);
		} else
		if ( class_name.equals(WidgetProviderHorz.class.getName() ) ) {
			configuration = WidgetConfigureActivity.loadConfiguration(context, appWidgetId);
			configuration.mStyle = WidgetConfiguration.STYLE_THIN;
			configuration.mOrientation = WidgetConfiguration.ORIENTATION_HORIZONTAL;
			configuration.mSize = new Point(2, 1);
		} else
		if ( class_name.equals(WidgetProviderVert.class.getName() ) ) {
			configuration = WidgetConfigureActivity.loadConfiguration(context, appWidgetId);
			configuration.mStyle = WidgetConfiguration.STYLE_THIN;
			configuration.mOrientation = WidgetConfiguration.ORIENTATION_VERTICAL;
			configuration.mSize = new Point(1, 2);
		}
		return configuration;
	}

	public static void updateWidgetsNormal(Context context) {
		// Sent to the compact provider only, but whichever provider handles it redraws instances
		// of all three classes, because updateAllWidgets iterates listWidgetClasses.
		Intent intent = new Intent(context, WidgetProviderCompact.class);
		intent.setAction(ACTION_UPDATE_WIDGETS_NORMAL);
		context.sendBroadcast(intent);
	}

	public static void updateWidgetsForce(Context context) {
		Intent intent = new Intent(context, WidgetProviderCompact.class);
		intent.setAction(ACTION_UPDATE_WIDGETS_FORCE);
		context.sendBroadcast(intent);
	}

}
