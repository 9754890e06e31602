/*
 * A dialog fragment whose subclasses report whether a back step is possible, and take it.
 */
package ch.garmevio.battery.core.widget_configure;

import android.app.DialogFragment;

public abstract class AbstractSelectFragment extends DialogFragment {
	public abstract boolean canGoBack();
	public abstract void goBack();
}
