/*
 * Placeholder unit with a localized "none" name and no icon.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.app.GarmevioApp;

public class InfoUnitEmpty extends InfoUnit {
	
	public InfoUnitEmpty(int unit_code, String unit_name)
	{
		code = unit_code;
		name = unit_name;
	}
	
	public InfoUnitEmpty()
	{
		code = 0;
		// Uses the app-wide context, so the factory can build this unit without being given one.
		name = GarmevioApp.getAppContext().getString(R.string.none_element);
	}

	@Override
	public int getType() {
		return TYPE_EMPTY;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		return null;
	}
}
