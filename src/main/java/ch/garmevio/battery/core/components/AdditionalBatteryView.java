/*
 * Shows one remote device's battery as a rendered bitmap, with a label and add, edit or outdated
 * icons. bindDevice stores the charge data and the local or remote mode, sets the icons and label,
 * then re-renders. onSizeChanged picks the widget style from the view's shape, and setPressed
 * re-renders with a white scheme. No bitmap is drawn until the first size change supplies a style,
 * so a device bound before layout appears only once the view has been measured.
 */
package ch.garmevio.battery.core.components;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.battery.core.remote_devices.dtos.AbstractRemoteDevice;
import ch.garmevio.battery.core.remote_devices.repository.DeviceNameLookup;
import ch.garmevio.battery.core.remote_devices.storage.DeviceNameRegistry;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.battery.core.widgets.WidgetStyle;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.schemes.ColorScheme;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class AdditionalBatteryView extends LinearLayout {
    private ImageView batteryImage;
    private ImageView outdatedIcon;
    private ImageView addIcon;
    private ImageView editIcon;
    private TextView labelView;
    private WidgetStyle widgetStyle;
    private BatteryInfo chargeModel = new BatteryInfo();
    private DeviceNameLookup deviceNameLookup;
    private boolean localMode;

    /**
     * Paints every charge level gray; it is used while the view is in local mode and not pressed.
     */
    private ColorScheme localScheme = new ColorScheme() {
        @Override
        public int getColor(float rel) {
            return Color.GRAY;
        }

        @Override
        protected void writeData(Parcel parcel) {
        }

        @Override
        public String getKey() {
            return null;
        }

        @Override
        public boolean isBuiltIn() {
            return true;
        }

        @Override
        public String getTitle() {
            return null;
        }
    };
    /**
     * Paints every charge level white while the view is pressed, so a touch shows visible
     * feedback.
     */
    private ColorScheme pressedScheme = new ColorScheme() {
        @Override
        public int getColor(float rel) {
            return Color.WHITE;
        }

        @Override
        protected void writeData(Parcel parcel) {
        }

        @Override
        public String getKey() {
            return null;
        }

        @Override
        public boolean isBuiltIn() {
            return true;
        }

        @Override
        public String getTitle() {
            return null;
        }
    };

    public AdditionalBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.additional_battery_view, this);
        batteryImage = (ImageView) findViewById(R.id.mBatteryImageView);
        outdatedIcon = (ImageView) findViewById(R.id.mOutdatedIcon);
        addIcon = (ImageView) findViewById(R.id.mAddIcon);
        editIcon = (ImageView) findViewById(R.id.mEditIcon);
        labelView = (TextView) findViewById(R.id.mTextView);

        this.deviceNameLookup = new DeviceNameRegistry();
    }

    public AdditionalBatteryView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Views more than 1.5 times as tall as wide use type 2: for example, 150x300 gives a ratio
        // of 2 and type 2, while 150x150 gives 1 and type 1.
        boolean tall = (float) h / w > 1.5f;
        widgetStyle = WidgetStyle.fromType(tall ? 2 : 1);
        refreshBitmap();
    }

    private void refreshBitmap() {
        // The pressed scheme wins over the local one, and the user's current scheme from settings
        // is used only when neither applies.
        ColorScheme scheme = isPressed() ? pressedScheme : (localMode ? localScheme : SettingsCustomSchemes.SchemeHolder.getCurrent());
        // widgetStyle stays null until onSizeChanged runs, so earlier calls from bindDevice or
        // setPressed draw nothing.
        if (widgetStyle != null && chargeModel != null) {
            // The render mode is set on the style object each time, right before it is passed to
            // the renderer.
            widgetStyle.renderMode = 5;
            batteryImage.setImageBitmap(BatteryBitmapRenderer.render(getContext(), widgetStyle, chargeModel, scheme, 1f));
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Re-rendering here swaps between the pressed scheme and the normal one as the touch state
        // changes.
        super.setPressed(pressed);
        refreshBitmap();
    }

    public void bindDevice(AbstractRemoteDevice device, boolean localMode) {
        this.localMode = localMode;
        if (device != null) {
            chargeModel.update(device.getChargeValue(), device.getPluggedStatus(), device.getChargeStatus());
        } else {
            // With no device, the model is updated with the fixed values 0, 0 and 1, so the
            // previous device's charge is not left on screen.
            chargeModel.update(0, 0, 1);
        }
        // Local mode shows the add icon for an empty slot and the edit icon for a bound one, and
        // it never shows the outdated marker.
        if (this.localMode) {
            addIcon.setVisibility(device == null ? View.VISIBLE : View.INVISIBLE);
            editIcon.setVisibility(device == null ? View.INVISIBLE : View.VISIBLE);
            outdatedIcon.setVisibility(View.GONE);
            String label = device != null ?
                    deviceNameLookup.getLocalName(device.getUuid()) :
                    getContext().getString(R.string.allocate_remote_device_here);
            labelView.setText(label);
        } else {
            addIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            // In remote mode, the outdated icon appears only for a bound device whose data recency
            // is not GOOD.
            outdatedIcon.setVisibility(device == null || device.getDataRecency() == AbstractRemoteDevice.DataRecency.GOOD ?
                    View.GONE :
                    View.VISIBLE);
            // In remote mode an empty slot gets a null label, while local mode shows the allocate
            // prompt instead.
            String label = device != null ? deviceNameLookup.getLocalName(device.getUuid()) : null;
            labelView.setText(label);
        }
        refreshBitmap();
    }

    public float getChargeLevel() {
        return chargeModel != null ? chargeModel.getLevel() : 0;
    }
}
