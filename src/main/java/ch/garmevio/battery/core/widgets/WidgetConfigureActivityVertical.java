/*
 * Skips the form step and, at completion, fixes style 2, orientation 2 and a size of 1 by 2, so
 * the user picks only the info unit.
 */
package ch.garmevio.battery.core.widgets;

import android.graphics.Point;

public class WidgetConfigureActivityVertical extends WidgetConfigureActivity {

	@Override
	protected boolean configureForm() {
		return false;
	}

	@Override
	protected boolean configureInfoUnit() {
		return true;
	}

	@Override
	protected void addAutoConfigure(WidgetConfiguration configuration) {
		configuration.mStyle = 2;
		configuration.mOrientation = 2;
		configuration.mSize = new Point(1, 2);
	}
}
