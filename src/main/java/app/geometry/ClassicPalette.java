/*
 * Eleven-stop palette that runs from dark red through orange and yellow to green. It keeps one
 * static color table shared by every instance, and each instance maps values in [0, 1] through
 * Palette.interpolateColor.
 */
package app.geometry;

import android.os.Parcelable;

/**
 * Classic palette
 */

public class ClassicPalette extends BasePalette {

    public static final Parcelable.Creator<Palette> CREATOR = Palette.CREATOR;

    private static final int[] colors = {
            0xC80000, 0xFF3200, 0xFF6400, 0xFF9600,
            0xFFC800, 0xFFFF00, 0xC8FF00, 0x96FF00,
            0x64FF00, 0x32FF00, 0x00C800
    };
    {
        // This instance initializer runs on every construction and sets the alpha byte in the
        // shared static array; OR-ing it again leaves the values unchanged.
        for (int i = 0; i < colors.length; i++) {
            colors[i] |= 0xff000000;
        }
    }

    @Override
    public int getColor(float value) {
        // For example, a value of 0.25 gives p = 2.5, a blend halfway between the third and fourth
        // stops.
        return interpolateColor(colors, value);
    }

    @Override
    public String getName() {
        return "Classic";
    }

    @Override
    public String getDisplayName() {
        return "Classic";
    }
}
