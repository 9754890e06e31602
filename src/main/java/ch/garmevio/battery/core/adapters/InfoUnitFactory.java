/*
 * Builds a unit from a type constant and a code, as the parcel creator does. Only estimation,
 * additional and empty types are handled, and any other type gives null. The empty type ignores
 * both code and context.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;

import ch.garmevio.common.tools.BatteryInformation;

public class InfoUnitFactory {

	public static InfoUnit createInfoUnit(Context context, int unit_type, int unit_code, BatteryInformation battery_information)
	{
		InfoUnit unit = null;

		switch (unit_type)
		{
			case InfoUnit.TYPE_ESTIMATION: unit = new InfoUnitEstimation(unit_code, context, battery_information); break;
			case InfoUnit.TYPE_ADDITIONAL: unit = new InfoUnitAdditional(unit_code, context); break;
			case InfoUnit.TYPE_EMPTY: unit = new InfoUnitEmpty(); break;
		}
		
		return unit;
	}
}
