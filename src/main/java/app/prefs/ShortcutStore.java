/*
 * Keeps the home shortcuts in their own preferences file under a count key and one JSON entry per
 * position. save writes the whole list, and load rebuilds it in the same positions, with null
 * where an entry is missing.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.info2.HomeShortcutUnit;

/**
 * Stores the four home-screen shortcuts as JSON strings in the preferences.
 */
public class ShortcutStore {

    private static final String PREFS = "HomeShortcuts";
    private static final String KEY_COUNT = "count";
    private static final String KEY_ITEM = "item_";

    /**
     * The first four presets.
     */
    public static List<HomeShortcutUnit> getDefaults(Context context) {
        List<HomeShortcutUnit> units = new ArrayList<>();
        // Presets 1 to 4, in that order.
        for (int preset = 1; preset <= 4; preset++)
            units.add(HomeShortcutUnit.ofPreset(context, preset));
        return units;
    }

    /**
     * Null when nothing was saved yet; an entry that can't be read back is null.
     */
    public static List<HomeShortcutUnit> load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The default of -1 tells "never saved" (null) apart from a saved empty list, for which
        // count 0 gives an empty list.
        int count = prefs.getInt(KEY_COUNT, -1);
        if (count < 0)
            return null;
        List<HomeShortcutUnit> units = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String json = prefs.getString(KEY_ITEM + i, null);
            // Missing entries stay as null so every later shortcut keeps its position.
            units.add(json != null ? HomeShortcutUnit.fromJson(context, json) : null);
        }
        return units;
    }

    public static void save(Context context, List<HomeShortcutUnit> units) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Clearing first drops old item keys beyond the new count, e.g. saving three after four
        // removes item_3.
        editor.clear();
        editor.putInt(KEY_COUNT, units.size());
        for (int i = 0; i < units.size(); i++) {
            // A null slot writes no key; the count still covers it, so load gives null there.
            if (units.get(i) != null)
                editor.putString(KEY_ITEM + i, units.get(i).toJson());
        }
        editor.apply();
    }
}
