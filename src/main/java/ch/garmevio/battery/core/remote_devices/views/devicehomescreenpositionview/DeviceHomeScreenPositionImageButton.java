/*
 * A button that reads a home-screen slot and a slot type from two string attributes in its XML and
 * exposes them, alongside busy and selected flags that callers set. The selected flag lives in a
 * field of its own, so isSelected and setSelected bypass the superclass's selection state.
 */
package ch.garmevio.battery.core.remote_devices.views.devicehomescreenpositionview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.p;
import android.util.AttributeSet;

import ch.garmevio.battery.core.HomeScreenSlotEnum;
import ch.garmevio.battery.core.StyleableIds;

public class DeviceHomeScreenPositionImageButton extends p {

    private HomeScreenSlotEnum deviceHomeScreenPosition;
    private DeviceHomeScreenPositionTypeEnum deviceHomeScreenPositionType;

    private boolean busy;

    private boolean selected;


    public DeviceHomeScreenPositionImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);


        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, StyleableIds.Styleable.DeviceHomeScreenPositionImageButton);

        // Attribute indexes 0 and 1 follow the order of the styleable array; an unrecognised type
        // string makes fromValue return null, and the array is recycled once both values are read.
        deviceHomeScreenPosition = HomeScreenSlotEnum.fromValue(typedArray.getString(0));
        deviceHomeScreenPositionType = DeviceHomeScreenPositionTypeEnum.fromValue(typedArray.getString(1));

        typedArray.recycle();


    }

    public HomeScreenSlotEnum getDeviceHomeScreenPosition() {
        return deviceHomeScreenPosition;
    }

    public DeviceHomeScreenPositionTypeEnum getDeviceHomeScreenPositionType() {
        return deviceHomeScreenPositionType;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(final boolean busy) {
        this.busy = busy;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(final boolean selected) {
        // Super is not called, so the superclass's selected state and drawable state are left
        // unchanged.
        this.selected = selected;
    }

}
