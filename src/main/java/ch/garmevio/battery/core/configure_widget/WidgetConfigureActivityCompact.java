/*
 * Configures the compact widget with both wizard steps, look form then info unit, and adds no
 * automatic values.
 */
package ch.garmevio.battery.core.configure_widget;

import ch.garmevio.battery.core.widgets.WidgetConfiguration;

public class WidgetConfigureActivityCompact extends WidgetConfigureActivity {

	@Override
	protected boolean configureForm() {
		return true;
	}
	
	@Override
	protected boolean configureInfoUnit() {
		return true;
	}
	
	@Override
	protected void addAutoConfigure(WidgetConfiguration configuration) {
		// empty
	}

}
