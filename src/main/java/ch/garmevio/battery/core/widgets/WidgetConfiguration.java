/*
 * Holds one widget's layout settings (size in cells, style, orientation and info unit), along with
 * the constants those fields take and two helpers derived from them. getForNotification builds the
 * fixed thin, horizontal 2x1 layout with no info unit.
 */
package ch.garmevio.battery.core.widgets;

import android.graphics.Point;

public class WidgetConfiguration {

	public final static int STYLE_FAT = 1;
	public final static int STYLE_THIN = 2;
	
	public final static int ORIENTATION_HORIZONTAL = 1;
	public final static int ORIENTATION_VERTICAL = 2;
	
	public final static int OUTLET_AT_LEFT = 1;
	public final static int OUTLET_AT_BOTTOM = 2;
	
	public int mInfoUnitType;
	public int mInfoUnitCode;
	public int mOrientation;
	public Point mSize;
	public int mStyle;

	public static WidgetConfiguration getForNotification() {
		WidgetConfiguration configuration = new WidgetConfiguration();
		configuration.mSize = new Point(2, 1);
		configuration.mStyle = WidgetConfiguration.STYLE_THIN;
		configuration.mOrientation = WidgetConfiguration.ORIENTATION_HORIZONTAL;
		configuration.mInfoUnitType = 0;
		configuration.mInfoUnitCode = 0;
		return configuration;
	}

	/**
	 * Wider than tall gives the left outlet and taller gives the bottom one; square sizes depend
	 * on style and orientation, e.g. fat horizontal 1x1 gives bottom. It returns 0 for a null size
	 * or an unmatched style or orientation.
	 */
	public int getChargeOutletPosition() {
		if ( mSize == null )
			return 0;
		if (mSize.x > mSize.y) {
			return OUTLET_AT_LEFT;
		} else
		if (mSize.y > mSize.x) {
			return OUTLET_AT_BOTTOM;
		} else
		if (mSize.x == mSize.y) {
			if (mStyle == STYLE_FAT) {
				if (mOrientation == ORIENTATION_HORIZONTAL) return OUTLET_AT_BOTTOM; else
				if (mOrientation == ORIENTATION_VERTICAL) return OUTLET_AT_LEFT;
			}
			if (mStyle == STYLE_THIN) {
				if (mOrientation == ORIENTATION_HORIZONTAL) return OUTLET_AT_LEFT; else
				if (mOrientation == ORIENTATION_VERTICAL) return OUTLET_AT_BOTTOM;
			}
		}
		return 0;
	}

	/**
	 * Number of cells, e.g. 2 for a 2x1 size, or 1 when the size is unknown; WidgetProviderBase
	 * scales the font only when this is 1.
	 */
	public int getSurfaceArea() {
		return mSize != null
				? mSize.x * mSize.y
				: 1;
	}

}
