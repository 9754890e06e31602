/*
 * Fills the horizontal widget's RemoteViews from a WidgetState and a BatteryEvent. Up to four
 * slots each get a title and a subtitle, and then one bitmap from IconRenderer goes into one of
 * two image views. Device units are refreshed with the event before their title and counter are
 * read and formatted. Action units get a value formatted from their value id. Which image view is
 * used depends on whether any slot is shown.
 */
package app.widget;

import battery.BatteryEvent;

import app.format.NumberFormatter;
import app.format.ValueFormatter;

import app.counter.CounterReader;

import app.info2.ActionUnit;
import app.info2.DeviceInfo;
import app.info2.Unit;
import app.model.WidgetConfig;
import app.overlay.IconRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import ch.garmevio.battery.core.R;

public abstract class WidgetUpdater
{
	/**
	 * The two arrays are indexed in parallel by slot number; the loop bound of 4 below must match
	 * their length.
	 */
	private static final int[] titleIds = new int[] { R.id.b_0, R.id.b_1, R.id.b_2, R.id.b_3 };
	private static final int[] subtitleIds = new int[] { R.id.s_0, R.id.s_1, R.id.s_2, R.id.s_3 };

	// Builds the widget's remote views from the given state
	public static RemoteViews buildRemoteViews(WidgetState state, BatteryEvent be, Context context)
	{
		RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.horizontal_widget);

		// When the state holds more than four items, those past index 3 are never shown.
		int ui = state.getItemCount(); // Update items
		// Every slot gets an explicit visibility on each build, so dropping from three items to
		// one sets slots 1 to 3 to GONE.
		for (int n = 0; n < 4; n++)
		{
			if (n < ui)
			{
				Unit i = (Unit)state.items.get(n);
				if (i instanceof DeviceInfo)
				{
					DeviceInfo k = (DeviceInfo)i;
					// The refresh runs before the title and counter are read, so both reflect the
					// event passed in.
					k.refresh(context, be);
					rvs.setTextViewText(titleIds[n], i.getTitle());
					rvs.setTextViewText(subtitleIds[n], NumberFormatter.format(CounterReader.read(context, k.getCounterId(), be)));
				}
				else if (i instanceof ActionUnit)
				{
					ActionUnit k = (ActionUnit)i;
					rvs.setTextViewText(titleIds[n], i.getTitle());
					rvs.setTextViewText(subtitleIds[n], ValueFormatter.format(context, k.getValueId(), be));
				}
				rvs.setViewVisibility(titleIds[n], View.VISIBLE);
				rvs.setViewVisibility(subtitleIds[n], View.VISIBLE);
			}
			else
			{
				rvs.setViewVisibility(titleIds[n], View.GONE);
				rvs.setViewVisibility(subtitleIds[n], View.GONE);
			}
		}
		
		// The bitmap is rendered the same way whether or not any items are shown; only the target
		// view changes.
		Bitmap b = IconRenderer.renderWithOverlay(context, WidgetConfig.createHorizontal(), be, null);
		// ui is 0 both when showList is off and when the list is empty.
		if (ui == 0)
		{
			// no items shown: use the icon_no_more view instead of icon
			rvs.setViewVisibility(R.id.icon, View.GONE);
			rvs.setViewVisibility(R.id.icon_no_more, View.VISIBLE);
			rvs.setImageViewBitmap(R.id.icon_no_more, b);
		}
		else
		{
			// items shown: use the icon view
			rvs.setViewVisibility(R.id.icon_no_more, View.GONE);
			rvs.setViewVisibility(R.id.icon, View.VISIBLE);
			rvs.setImageViewBitmap(R.id.icon, b);
		}
		return rvs;
	}
}
