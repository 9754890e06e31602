/*
 * Vertical variant of the widget configuration screen: it skips the form step, keeps the info-unit
 * step, and auto-configures style 2, orientation 2 and a 1-by-2 size.
 */
package ch.garmevio.battery.core.configure_widget;

import android.graphics.Point;

import ch.garmevio.battery.core.widgets.WidgetConfiguration;

public class WidgetConfigureActivityVertical extends WidgetConfigureActivity
{
	@Override
	protected boolean configureForm()
	{
		return false;
	}
	
	@Override
	protected boolean configureInfoUnit()
	{
		return true;
	}
	
	@Override
	protected void addAutoConfigure(WidgetConfiguration configuration) {
		configuration.mStyle = 2;
		configuration.mOrientation = 2;
		configuration.mSize = new Point(1, 2);
	}
}
