/*
 * Builds the extra battery detail items: health, technology, temperature, voltage and time since
 * the last charge. The context constructor resolves a localized name through findUnitName, and
 * getBitmap maps the same code to an icon. listUnits builds the list of selectable items, and its
 * widgetRoot flag decides whether the first two codes are offered.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.garmevio.battery.core.R;

import java.util.ArrayList;
import java.util.List;

public class InfoUnitAdditional extends InfoUnit {
	/**
	 * Items
	 */
	public static final int BATTERY_HEALTH = 1;
	public static final int BATTERY_TECHNOLOGY = 2;	
	public static final int BATTERY_TEMPERATURE = 3;
	public static final int BATTERY_VOLTAGE = 4;
	public static final int TIME_SINCE_CHARGE = 5;
	
	/**
	 * Constructor
	 */
	public InfoUnitAdditional(int unit_code, Context context)
	{
		code = unit_code;
		name = findUnitName(unit_code, context);
	}

	/**
	 * Takes the name exactly as given, with no lookup and no check of the code.
	 */
	public InfoUnitAdditional(int unit_code, String unit_name)
	{
		code = unit_code;
		name = unit_name;
	}
	
	@Override
	public int getType() {
		return TYPE_ADDITIONAL;
	}
	
	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = null;
		
		// A code outside 1 to 5 matches no case and gives null; each call decodes a new bitmap
		// from resources.
		switch (code) {		
		case BATTERY_HEALTH: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_health); break;
		case BATTERY_TECHNOLOGY: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_technology); break;
		case BATTERY_TEMPERATURE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_temperature); break;
		case BATTERY_VOLTAGE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_voltage); break;
		case TIME_SINCE_CHARGE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_time_since_charge); break;		
		}
		
		return bitmap;
	}
	
	
	/**
	 * Static methods
	 */
	public static List<InfoUnit> listUnits(Context context, boolean widgetRoot)
	{
		List<InfoUnit> items = new ArrayList<InfoUnit>();
		
		// With widgetRoot the list holds five units, health and technology first; without it only
		// three remain: temperature, voltage and time since charge.
		if (widgetRoot) {
			items.add(new InfoUnitAdditional(BATTERY_HEALTH, context));
			items.add(new InfoUnitAdditional(BATTERY_TECHNOLOGY, context));
		}
		
		items.add(new InfoUnitAdditional(BATTERY_TEMPERATURE, context));
		items.add(new InfoUnitAdditional(BATTERY_VOLTAGE, context));
		items.add(new InfoUnitAdditional(TIME_SINCE_CHARGE, context));
		
		return items;
	}
	
	private static String findUnitName(int unit_code, Context context)
	{
		// Stays empty when the code matches no case.
		String unit_name = "";
		
		switch (unit_code)
		{
		case BATTERY_HEALTH: unit_name = context.getString(R.string.battery_health); break;
		case BATTERY_TECHNOLOGY: unit_name = context.getString(R.string.technology); break;
		case BATTERY_TEMPERATURE: unit_name = context.getString(R.string.temperature); break;
		case BATTERY_VOLTAGE: unit_name = context.getString(R.string.voltage); break;
		case TIME_SINCE_CHARGE: unit_name = context.getString(R.string.time_since_last_charge); break;
		}
		
		return unit_name;
	}
}
