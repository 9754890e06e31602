/*
 * Offers both setup steps and adds nothing at completion, so the saved configuration is exactly
 * what the user picked.
 */
package ch.garmevio.battery.core.widgets;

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
	}
}
