/*
 * Dialog preference that lets the user turn a custom battery color on or off and pick it with a
 * ColorPicker, while a BatteryView preview shows the result. onCreateDialogView loads the saved
 * flag, color and picker position from Settings and wires up the listeners. The checkbox enables
 * or disables the picker and preview, and picker changes recolor the preview. Nothing is stored
 * until the dialog closes with a positive result, when all three values are written together and a
 * change notification lets the summary be read again.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.Settings;
import ch.garmevio.common.dialogs.GarmevioDialogPreference;
import ch.garmevio.common.heavy.BatteryView;
import ch.garmevio.common.heavy.ButtonComponent;
import ch.garmevio.common.heavy.ColorPicker;

public class BatteryColorDialogPreference extends GarmevioDialogPreference {

    /** Layout components **/
	private View mView;
	private CheckBox mCustomColor;
	private ColorPicker mColorPicker;
	private BatteryView mBatteryPreview;

	  public BatteryColorDialogPreference(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public BatteryColorDialogPreference(Context context, AttributeSet attrs,
	            int defStyle) {
	        super(context, attrs, defStyle);
	    }

	@Override
	protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout
        mView = inflater.inflate(R.layout.battery_color_dialog_preference, null);

        // Assign views
        findViews(mView);

        // Show current settings
        mCustomColor.setChecked(Settings.getBatteryCustomColor(getContext()));
		mCustomColor.setOnCheckedChangeListener(mCheckBoxChangeListener);
		mCheckBoxChangeListener.onCheckedChanged(mCustomColor, mCustomColor.isChecked());
		
		mColorPicker.setOnButtonStateChangeListener(mColorPickerListener);
		mColorPicker.setDrawButtonComponent(false);
		mColorPicker.setForceLighterColor(false);
		mColorPicker.setColor(Settings.getBatteryCustomColorValue(getContext()));
		mColorPicker.setSelectorPosition(Settings.getColorPickerPos(getContext()));

		// The preview shows a fixed 75% level without percentage text, using the saved color
		// settings until the picker changes.
		mBatteryPreview.setValue(0.75f);
		mBatteryPreview.setShowPercents(false);
		mBatteryPreview.setCustomColor(Settings.getBatteryCustomColor(getContext()), Settings.getBatteryCustomColorValue(getContext()));

		// Return view
		return mView;
	}

	private void findViews(View view)
	{
		mCustomColor = (CheckBox) mView.findViewById(R.id.mCustomColor);
		mColorPicker = (ColorPicker) mView.findViewById(R.id.mColorPicker);
		mBatteryPreview = (BatteryView) mView.findViewById(R.id.mBatteryPreview);
	}

    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Flag, color and selector position are saved in one call. A cancelled dialog writes
            // nothing.
            Settings.setCustomColor_inComplex(getContext(),
            		mCustomColor.isChecked(), mColorPicker.getColor(), mColorPicker.getSelectorPosition());
            // Lets the preference screen refresh, so getSummary is read again from the setting
            // just saved.
            notifyChanged();
        }
    }
    
    public CharSequence getSummary() {
		return Settings.getBatteryCustomColor(getContext()) ?
				getContext().getString(R.string.custom_color) :
				getContext().getString(R.string.default_colors);
	}
    
	private CompoundButton.OnCheckedChangeListener mCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mColorPicker.setEnabled(isChecked);
			mBatteryPreview.setEnabled(isChecked);
		}
	};

	private ButtonComponent.OnButtonStateChangeListener mColorPickerListener = new ButtonComponent.OnButtonStateChangeListener() {
		@Override
		public void onButtonStateChanged(boolean isActive) {
			int color = mColorPicker.getColor();
			// Every picker change puts the preview into custom-color mode with the picked color,
			// whatever the checkbox state. The checkbox only controls the enabled state.
			mBatteryPreview.setCustomColor(true, color);
		}
	};
	
}
