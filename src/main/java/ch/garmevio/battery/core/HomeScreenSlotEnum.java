/*
 * Resolves slot codes to home-screen slots; each constant keeps its code string and its parsed
 * number, where numbers of 10 and up mark battery views and the last digit gives the position.
 */
package ch.garmevio.battery.core;

public enum HomeScreenSlotEnum {
    BATTERY_VIEW_0("10"),
    BATTERY_VIEW_1("11"),
    TOP_LEFT("2"),
    TOP_RIGHT("3"),
    BOTTOM_RIGHT("1"),
    BOTTOM_LEFT("0"),
    LANDSCAPE_1("2"),
    LANDSCAPE_2("3"),
    LANDSCAPE_3("0"),
    LANDSCAPE_4("1");
    private String value;
    private int number;

    HomeScreenSlotEnum(String value) {
        this.value = value;
        try {
            this.number = Integer.valueOf(value);
        } catch (Exception e) {
            // A code that fails to parse gives -1, which counts as a home slot, and its
            // getPosition is -1 because Java's remainder keeps the sign.
            this.number = -1;
        }
    }

    /**
     * Returns the first declared match, so the shared code "2" always resolves to TOP_LEFT, never
     * LANDSCAPE_1; unknown or null input gives null.
     */
    public static HomeScreenSlotEnum fromValue(String value) {
        for (HomeScreenSlotEnum screenSlot : HomeScreenSlotEnum.values()) {
            if (screenSlot.value.equals(value))
                return screenSlot;
        }
        return null;
    }

    public boolean isBatteryView() {
        return number >= 10;
    }

    public boolean isHomeSlot() {
        return number < 10;
    }

    public int getPosition() {
        return number % 10;
    }
}
