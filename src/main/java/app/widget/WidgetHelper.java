/*
 * Static widget helpers that return fixed answers for support, enabled state and style. They also
 * compute a display density bucket once, cache it in a static field, and build a default list of
 * two alert units.
 */
package app.widget;

import android.util.DisplayMetrics;

import base.AppContext;
import app.info2.AlertUnitFactory;

import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public abstract class WidgetHelper
{
	/**
	 * -1 means the bucket has not been computed yet; only computeDensity replaces it.
	 */
	private static int density = -1;

	public static boolean isSupported()
	{
		return true;
	}

	public static boolean isEnabled()
	{
		return true;
	}

	public static int getStyle()
	{
		return 1;
	}

	// 1 below hdpi, 2 otherwise
	private static void computeDensity()
	{
		int d = AppContext.get().getResources().getDisplayMetrics().densityDpi;
		// DENSITY_HIGH is 240 dpi, so a 160 dpi display gives 1 and a 320 dpi display gives 2.
		density = (d < DisplayMetrics.DENSITY_HIGH) ? 1 : 2;
	}

	public static int getDensity()
	{
		if (density == -1)
			computeDensity();
		return density;
	}

	public static List createWidgets()
	{
		int maxBat = Tools.isMobileDataAvailable() ? 5 : 4;

		// The list is sized for exactly the two units added below.
		List items = new ArrayList(2);

		items.add(AlertUnitFactory.create(AppContext.get(), null, 2, maxBat, null));
		items.add(AlertUnitFactory.create(AppContext.get(), null, 2, 1, null));

		return items;
	}
}
