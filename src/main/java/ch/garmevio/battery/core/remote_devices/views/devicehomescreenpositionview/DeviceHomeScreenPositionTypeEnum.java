/*
 * Two slot types, each tied to the string used in the button's XML attribute; fromValue maps such
 * a string back by a linear search and returns null when nothing matches.
 */
package ch.garmevio.battery.core.remote_devices.views.devicehomescreenpositionview;

public enum DeviceHomeScreenPositionTypeEnum {

    ADDITIONAL_BATTERY("0"), ITEM_BOX("1");

    String value;

    DeviceHomeScreenPositionTypeEnum(final String value) {
        this.value = value;
    }

    public static DeviceHomeScreenPositionTypeEnum fromValue(final String value) {
        for (final DeviceHomeScreenPositionTypeEnum type : values()) {
            // equals on a null argument is false, so a missing attribute also yields null.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
