/*
 * A single charge-level item whose icon does not depend on its code.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.garmevio.battery.core.R;

public class InfoUnitChargeLevel extends InfoUnit {
	
	public InfoUnitChargeLevel(int unit_code, String unit_name)
	{
		code = unit_code;
		name = unit_name;
	}
	
	public InfoUnitChargeLevel(Context context)
	{
		// The code is fixed at 0; getType alone identifies this unit.
		code = 0;
		name = context.getString(R.string.charge_level);
	}

	@Override
	public int getType() {
		return TYPE_CHARGE_LEVEL;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_category_default);
		
		return bitmap;
	}
}
