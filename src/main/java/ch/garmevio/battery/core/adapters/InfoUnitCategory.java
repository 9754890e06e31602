/*
 * Group entries that sit at the top level of the widget choice. listWidgetRootCategories mixes
 * them with a charge-level unit and a battery-only unit. The two category codes map to a localized
 * name with trailing dots and to their own icon.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.garmevio.battery.core.R;

import java.util.ArrayList;
import java.util.List;

public class InfoUnitCategory extends InfoUnit {
	/**
	 * Items
	 */
	private static final int CATEGORY_ESTIMATION = 2;
	private static final int CATEGORY_HARDWARE = 3;
	
	/**
	 * Constructor
	 */
	public InfoUnitCategory(int unit_code, Context context)
	{
		code = unit_code;
		name = findUnitName(unit_code, context);
	}

	public InfoUnitCategory(int unit_code, String unit_name)
	{
		code = unit_code;
		name = unit_name;
	}
	
	@Override
	public int getType() {
		return TYPE_CATEGORY;
	}
	
	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = null;
		
		switch (code) {		
		// Any other code returns a null bitmap.
		case CATEGORY_ESTIMATION: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_category_estimation); break;
		case CATEGORY_HARDWARE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_category_hardware); break;
		}
		
		return bitmap;
	}
	
	
	/**
	 * Static methods
	 */
	public static List<InfoUnit> listWidgetRootCategories(Context context)
	{
		List<InfoUnit> items = new ArrayList<InfoUnit>();
		
		// Returns four units of three different classes, in this fixed order.
		items.add(new InfoUnitChargeLevel(context));
		items.add(new InfoUnitCategory(CATEGORY_ESTIMATION, context));
		items.add(new InfoUnitCategory(CATEGORY_HARDWARE, context));
		items.add(new InfoUnitBatteryOnly(context));
		
		return items;
	}
	
	private static String findUnitName(int unit_code, Context context)
	{
		String unit_name = "";
		
		switch (unit_code)
		{
		case CATEGORY_ESTIMATION: unit_name = context.getString(R.string.time_estimation_dots); break;
		case CATEGORY_HARDWARE: unit_name = context.getString(R.string.hardware_information_dots); break;
		}
		
		return unit_name;
	}
}
