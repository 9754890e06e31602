/*
 * Shows a dialog for turning a custom battery color on or off and picking that color, with a live
 * battery preview. When the dialog view is built, the stored settings fill the checkbox, picker
 * and preview. The checkbox listener enables or disables the picker and preview, and the picker
 * listener repaints the preview. Nothing is stored until a positive close, which writes all values
 * in one call.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.Settings;
import ch.garmevio.common.components.ButtonComponent;
import ch.garmevio.common.components.ColorPicker;

public class BatteryColorPreference extends DialogPreference
{
	public BatteryColorPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BatteryColorPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private CheckBox mCustomColor;
	private ColorPicker mColorPicker;
	private BatteryView mBatteryPreview;
	
	private View mView;
	
	@Override
    protected View onCreateDialogView()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.battery_color_preference, null);

		findViews(mView);
		
		mCustomColor.setChecked(Settings.getBatteryCustomColor(getContext()));
		mCustomColor.setOnCheckedChangeListener(mCheckBoxChangeListener);
		// setChecked ran before the listener was attached, so nothing fired; calling the listener
		// by hand brings the picker and preview enabled state in line with the restored checkbox.
		mCheckBoxChangeListener.onCheckedChanged(mCustomColor, mCustomColor.isChecked());
		
		mColorPicker.setOnButtonStateChangeListener(mColorPickerListener);
		mColorPicker.setDrawButtonComponent(false);
		mColorPicker.setColor(Settings.getBatteryCustomColorValue(getContext()));
		mColorPicker.setSelectorPosition(Settings.getColorPickerPos(getContext()));
		
		// The preview uses a fixed 75% level with no percent text, so only the color varies.
		mBatteryPreview.setValue(0.75f);
		mBatteryPreview.setShowPercents(false);
		mBatteryPreview.setCustomColor(Settings.getBatteryCustomColor(getContext()), Settings.getBatteryCustomColorValue(getContext()));
        
        return mView;
    }

	private void findViews(View mView)
	{
		mCustomColor = (CheckBox)mView.findViewById(R.id.mCustomColor);
		mColorPicker = (ColorPicker)mView.findViewById(R.id.mColorPicker);
		mBatteryPreview = (BatteryView)mView.findViewById(R.id.mBatteryPreview);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		// A cancelled dialog discards every change made in the picker or checkbox.
		if(positiveResult)
		{
			Settings.setCustomColor_inComplex(
                    getContext(),
                    mCustomColor.isChecked(),
                    mColorPicker.getColor(),
                    mColorPicker.getSelectorPosition());
			// Makes the host redraw this row, so getSummary picks up the newly stored flag.
			notifyChanged();
		}
	}

	private CompoundButton.OnCheckedChangeListener mCheckBoxChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
		{
			mColorPicker.setEnabled(isChecked);
			mBatteryPreview.setEnabled(isChecked);
		}
	};
	
	private ButtonComponent.OnButtonStateChangeListener mColorPickerListener = new ButtonComponent.OnButtonStateChangeListener()
	{
		@Override
		public void onButtonStateChanged(boolean state)
		{
			int new_color = mColorPicker.getColor();
			// Passes true whatever the checkbox state, so the preview always shows the picked
			// color.
			mBatteryPreview.setCustomColor(true, new_color);
		}
	};
	
	@Override
    public CharSequence getSummary()
    {
		return Settings.getBatteryCustomColor(getContext()) ? getContext().getString(R.string.custom_color) : getContext().getString(R.string.default_colors);
    }
	

}
