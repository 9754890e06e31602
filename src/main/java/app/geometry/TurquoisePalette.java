/*
 * Eleven-stop palette that starts at the same dark red through yellow as the classic one, then
 * runs through greens into cyan and blue. It keeps one static color table shared by every
 * instance, and each instance maps values in [0, 1] through Palette.interpolateColor.
 */
package app.geometry;

import android.os.Parcelable;

/**
 * Turquoise palette
 */

public class TurquoisePalette extends BasePalette {

    public static final Parcelable.Creator<Palette> CREATOR = Palette.CREATOR;

    private static final int[] colors = {
            0xC80000, 0xFF3200, 0xFF6400, 0xFF9600,
            0xFFC800, 0xFFFF00, 0xC8FF32, 0x96FF64,
            0x64FF96, 0x32FFC8, 0x00C8FF
    };
    {
        // Runs on each construction and sets the alpha byte in the shared static array; repeating
        // the OR leaves each entry as it was.
        for (int i = 0; i < colors.length; i++) {
            colors[i] |= 0xff000000;
        }
    }

    @Override
    public int getColor(float value) {
        // A value of 0 returns the first, red stop and a value of 1.0 returns the last, light blue
        // stop.
        return interpolateColor(colors, value);
    }

    @Override
    public String getName() {
        return "Turquoise";
    }

    @Override
    public String getDisplayName() {
        return "Turquoise";
    }
}
