/*
 * The base class for setup steps that can handle a back press themselves before the activity goes
 * back a step.
 */
package ch.garmevio.battery.core.widgets;

import android.support.v4.app.Fragment;

public abstract class WidgetConfigureFragment extends Fragment {
	public abstract boolean canGoBack();

	public abstract void goBack();
}
