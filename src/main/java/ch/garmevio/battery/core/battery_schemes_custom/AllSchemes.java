/*
 * Combines the registry's built-in palettes with three custom slots, one single-color and two
 * three-color, and resolves any scheme name to a palette. A custom slot is loaded from saved
 * settings, and if nothing is saved for it, a default palette is built from the parallel arrays
 * below. Slot titles are read from app resources when the class is first loaded, so the app
 * context must already be available by then.
 */
package ch.garmevio.battery.core.battery_schemes_custom;

import android.graphics.PointF;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.common.app.GarmevioApp;

import app.geometry.Palette;
import app.geometry.PaletteRegistry;

import java.util.Arrays;
import java.util.List;

public class AllSchemes {
    private static final String ONE_COLOR_0 = "ONE_COLOR_0";
    private static final String MY_COLORS_0 = "MY_COLORS_0";
    private static final String MY_COLORS_1 = "MY_COLORS_1";

    private static final String[] CUSTOM_SCHEME_NAMES = { ONE_COLOR_0, MY_COLORS_0, MY_COLORS_1 };
    /**
     * Resolved once at class load, so the titles keep the language that was active then.
     */
    private static final String[] CUSTOM_SCHEME_TITLES = {
            GarmevioApp.getAppContext().getString(R.string.one_color),
            getCustomTitle(0),
            getCustomTitle(1),
    };
    private static String getCustomTitle(int number) {
        // Replaces the #1 placeholder with a slot letter: slot 0 gives A and slot 1 gives B.
        return GarmevioApp.getAppContext().getString(R.string.my_colors).replace("#1", ""+(char)(number+'A'));
    }

    //Parallel arrays describing customization
    private static final int[] CUSTOM_SCHEME_COLOR_COUNT = { 1, 3, 3 };
    /**
     * Only counts 1 and 3 occur; createCustomDefault takes this array for a count of 1 and the
     * three-color array for anything else.
     */
    private static final int[] DEFAULT_ONE_COLOR = { 0xff888888 };
    private static final int[] DEFAULT_MY_COLORS = { 0xff444444, 0xffcccccc, 0xffffffff };

    public static List<Palette> getAllSchemes() {
        // The custom slots are added to the list returned by getAll(), after the built-ins and in
        // slot order.
        List<Palette> list = PaletteRegistry.getAll();
        for(int i=0; i<CUSTOM_SCHEME_NAMES.length; i++) {
            list.add(findSchemeByName(CUSTOM_SCHEME_NAMES[i]));
        }

        return list;
    }

    public static Palette findSchemeByName(String name) {
        // Built-in names win; custom slots are checked only when the registry has no match, and an
        // unknown name ends at getDefault().
        Palette scheme = PaletteRegistry.findByName(name);
        if(scheme == null) {
            for(int i=0; i<CUSTOM_SCHEME_NAMES.length; i++) {
                if(name.equals(CUSTOM_SCHEME_NAMES[i])) {
                    scheme = SettingsCustomSchemes.loadScheme(CUSTOM_SCHEME_NAMES[i], CUSTOM_SCHEME_TITLES[i]);
                    if(scheme == null)
                        scheme = createCustomDefault(i);
                    break;
                }
            }

            if(scheme == null)
                scheme = getDefault();
        }

        return scheme;
    }

    public static Palette getDefault() {
        return PaletteRegistry.getDefault();
    }

    /**
     * The unsaved default of a custom slot, or the built-in scheme of that name.
     */
    public static Palette getDefault(String name) {
        // Unlike findSchemeByName, this ignores saved settings and checks the custom slots first;
        // any other name gives whatever the registry returns, which can be null.
        for(int i=0; i<CUSTOM_SCHEME_NAMES.length; i++) {
            if(CUSTOM_SCHEME_NAMES[i].equals(name))
                return createCustomDefault(i);
        }
        return PaletteRegistry.findByName(name);
    }

    public static CustomScheme createCustomDefault(int slotIndex) {
        PointF[] pickers = new PointF[CUSTOM_SCHEME_COLOR_COUNT[slotIndex]];
        // Arrays.fill puts one PointF object in every cell, but the CustomScheme constructor
        // copies each point, so the scheme does not share it.
        Arrays.fill(pickers, new PointF(0,0));
        // The constructor copies the default color array, so later setLevelColor calls never
        // change these shared defaults.
        return new CustomScheme(CUSTOM_SCHEME_NAMES[slotIndex], CUSTOM_SCHEME_TITLES[slotIndex],
                CUSTOM_SCHEME_COLOR_COUNT[slotIndex]==1 ? DEFAULT_ONE_COLOR : DEFAULT_MY_COLORS,
                pickers);
    }

    public static String getFirstOneColor_forMigration() {
        return ONE_COLOR_0;
    }
}
