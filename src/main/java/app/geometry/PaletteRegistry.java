/*
 * Holds one shared instance of each of three palettes, which can be looked up by the string each
 * palette's getName returns. The default is the classic instance, and BlackWhitePalette is not
 * registered here.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class PaletteRegistry {
    private static Palette classic = new ClassicPalette();
    private static Palette turquoise = new TurquoisePalette();
    private static Palette winter = new WinterPalette();

    public static Palette findByName(String name) {
        // Switching on a null name throws NullPointerException, and any name that is not listed
        // returns null.
        switch (name) {
            case "Classic":
                return classic;
            case "Turquoise":
                return turquoise;
            case "Winter":
                return winter;
            default:
                return null;

        }
    }

    /**
     * Builds a new list on every call, always in the order classic, turquoise, winter, holding the
     * same shared instances.
     */
    public static List getAll() {
        List<Palette> all = new ArrayList<>(3);
        all.add(classic);
        all.add(turquoise);
        all.add(winter);
        return all;
    }

    public static Palette getDefault() {
        return classic;
    }
}
