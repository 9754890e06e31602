/*
 * Configures the horizontal widget by skipping the look form and asking only for the info unit,
 * then fixing style 2, orientation 1 and a 2×1 size before saving.
 */
package ch.garmevio.battery.core.configure_widget;

import android.graphics.Point;

import ch.garmevio.battery.core.widgets.WidgetConfiguration;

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
