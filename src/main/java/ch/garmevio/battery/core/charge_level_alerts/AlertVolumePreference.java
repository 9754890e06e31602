/*
 * Reuses SliderPreference for the alert volume setting and changes only the layout inflated for
 * its content.
 */
package ch.garmevio.battery.core.charge_level_alerts;

import android.content.Context;
import android.util.AttributeSet;

import ch.garmevio.battery.core.R;

import preferences.SliderPreference;

public class AlertVolumePreference extends SliderPreference {

	public AlertVolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlertVolumePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getContentLayout() {
		// Supplies this layout resource in place of the one SliderPreference would otherwise use.
		return R.layout.alert_volume_preference;
	}
	
}
