/*
 * Eleven-stop palette that runs from red-pink through purple and blues to green-cyan. It keeps one
 * static color table shared by every instance, and each instance maps values in [0, 1] through
 * Palette.interpolateColor.
 */
package app.geometry;

import android.os.Parcelable;

/**
 * Winter palette
 */

public class WinterPalette extends BasePalette {

    public static final Parcelable.Creator<Palette> CREATOR = Palette.CREATOR;

    private static final int[] colors = {
            0xFF0032, 0xC80064, 0x960096, 0x6400C8, 0x3200FF,
            0x0032FF, 0x0064FF, 0x0096FF, 0x00C8FF, 0x00FFC8,
            0x00FF96
    };
    {
        for (int i = 0; i < colors.length; i++) {
            // Executes with every new instance, setting the alpha byte in the shared array;
            // because OR with the same mask is idempotent, this has no effect after the first
            // time.
            colors[i] |= 0xff000000;
        }
    }

    @Override
    public int getColor(float value) {
        // For example, a value of 0.5 gives p = 5.0, so i = 5 and the weight is 0, which returns
        // the sixth stop unchanged.
        return interpolateColor(colors, value);
    }

    @Override
    public String getName() {
        return "Winter";
    }

    @Override
    public String getDisplayName() {
        return "Winter";
    }

    @Override
    public boolean isAnimated() {
        return false;
    }
}
