/*
 * Six fixed constants with no fields; declaration order sets each ordinal().
 */
package ch.garmevio.battery.core.remote_devices.views.devicehomescreenpositionview;

public enum DeviceHomeScreenPositionEnum {
    BATTERY_VIEW_0,
    BATTERY_VIEW_1,
    TOP_LEFT,
    BOTTOM_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT
}
