/*
 * Skips the form step and, at completion, fixes style 2, orientation 1 and a size of 2 by 1, so
 * the user picks only the info unit.
 */
package ch.garmevio.battery.core.widgets;

import android.graphics.Point;

public class WidgetConfigureActivityHorizontal extends WidgetConfigureActivity {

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
		configuration.mOrientation = 1;
		configuration.mSize = new Point(2, 1);
	}
}
