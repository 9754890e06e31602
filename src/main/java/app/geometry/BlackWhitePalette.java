/*
 * Two-stop palette that blends from light grey to opaque white, with one shared instance kept in
 * BLACK_WHITE.
 */
package app.geometry;

public class BlackWhitePalette extends BasePalette {

    public static final BlackWhitePalette BLACK_WHITE = new BlackWhitePalette();

    private final int[] colors;

    public BlackWhitePalette() {
        colors = new int[] {0xffcccccc, 0xffffffff};
    }

    @Override
    public int getColor(float value) {
        // With two stops, a value of 0.5 gives p = 0.5 and a color halfway between grey and white;
        // a value of 1.0 or more returns white.
        return interpolateColor(colors, value);
    }

    @Override
    public String getName() {
        return "BW";
    }

    @Override
    public String getDisplayName() {
        return "BW";
    }

    @Override
    public boolean isAnimated() {
        return false;
    }
}
