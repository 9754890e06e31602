/*
 * Persists custom color schemes and the current scheme choice in the default SharedPreferences. A
 * scheme named N is stored as a color count plus, for each color, an int color and float picker X
 * and Y values. These are keyed by N and a step number (0, 50, 100) substituted for #1 and #2 in
 * key templates. Changing the current scheme name or saving a scheme goes through
 * CurrentSchemeHolder.resetAndNotify, which clears the cached Palette and tells local listeners,
 * the widget and the notification service to refresh. migrateLegacyCustomColors converts the older
 * single-color settings into this layout.
 */
package ch.garmevio.battery.core.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.battery.core.notifications.BatteryLevelNotificationService;
import ch.garmevio.battery.core.battery_schemes_custom.AllSchemes;
import ch.garmevio.battery.core.battery_schemes_custom.CustomScheme;
import base.AppContext;

import app.geometry.Palette;
import app.model.BatteryWidgetProvider;

public class SettingsCustomSchemes {
    /**
     * #1 becomes the scheme name and #2 the step number; for scheme "A" and step 50 this gives
     * KEY_CUSTOM_SCHEME_A_PICKER_X_50.
     */
    private static String POS_KEY_X = "KEY_CUSTOM_SCHEME_#1_PICKER_X_#2";
    private static String POS_KEY_Y = "KEY_CUSTOM_SCHEME_#1_PICKER_Y_#2";
    private static String COLOR_KEY = "KEY_CUSTOM_SCHEME_#1_VALUE_#2";

    public static void migrateLegacyCustomColors() {
        // Runs only while the legacy flag key exists; the key is removed at the end, so the
        // migration happens once.
        if (getPreferences().contains("KEY_BATTERY_CUSTOM_COLOR")) {
            // This editor only carries the legacy-key removals; the new values are committed
            // separately by saveColorsAndPositions and setCurrentSchemeName.
            SharedPreferences.Editor editor = getPreferences().edit();

            boolean oldIsCustom = getPreferences().getBoolean("KEY_BATTERY_CUSTOM_COLOR", false);
            int oldValue = getPreferences().getInt("KEY_BATTERY_CUSTOM_COLOR_VALUE", 0);
            float oldPointerX = getPreferences().getFloat("KEY_COLOR_PICKER_X", 0.0F);
            float oldPointerY = getPreferences().getFloat("KEY_COLOR_PICKER_Y", 0.0F);

            // The legacy single color becomes a one-color scheme stored at step 0.
            int[] colors = new int[]{oldValue};
            PointF[] positions = new PointF[]{new PointF(oldPointerX, oldPointerY)};
            String schemeNameFrom = AllSchemes.getFirstOneColor_forMigration();
            saveColorsAndPositions(schemeNameFrom, colors, positions);
            // Selects the migrated scheme only if custom color was enabled; otherwise the default
            // scheme becomes current.
            String schemeNameTo = oldIsCustom ? schemeNameFrom : AllSchemes.getDefault().getName();
            setCurrentSchemeName(schemeNameTo);

            // remove legacy settings
            editor.remove("KEY_BATTERY_CUSTOM_COLOR");
            editor.remove("KEY_BATTERY_CUSTOM_COLOR_VALUE");
            editor.remove("KEY_COLOR_PICKER_X");
            editor.remove("KEY_COLOR_PICKER_Y");
            editor.commit();
        }
    }

    public static String getCurrentSchemeName() {
        // Falls back to the default scheme's name when nothing has been stored yet.
        return getPreferences().getString("KEY_CURRENT_SCHEME_NAME", AllSchemes.getDefault().getName());
    }

    public static void setCurrentSchemeName(String schemeName) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("KEY_CURRENT_SCHEME_NAME", schemeName);
        editor.commit();
        // Every name change clears the cached scheme and triggers the refresh broadcasts.
        CurrentSchemeHolder.resetAndNotify();
    }

    public static CustomScheme loadScheme(String schemeName, String schemeDisplayName) {
        int numberOfColors = getPreferences().getInt("KEY_CUSTOM_SCHEME_#1_COLOR_COUNT".replace("#1", schemeName), 0);
        // A missing count reads as 0, and then the method returns null instead of an empty scheme.
        if(numberOfColors > 0) {
            int[] colors = loadColors(schemeName, numberOfColors);
            PointF[] positions = loadPositions(schemeName, numberOfColors);
            return new CustomScheme(schemeName, schemeDisplayName, colors, positions);
        }

        return null;
    }

    /**
     * Keys are built from the schemeName argument, not from the scheme object's own name.
     */
    public static void saveScheme(String schemeName, CustomScheme scheme) {
        int[] colors = scheme.getColors();
        PointF[] positions = scheme.getPositions();
        saveColorsAndPositions(schemeName, colors, positions);
        CurrentSchemeHolder.resetAndNotify();
    }

    public static boolean isEditingTempSaved(String schemeName) {
        // String concatenation turns a null name into the text "null" inside the key.
        return getPreferences().getBoolean("KEY_CUSTOM_SCHEME_#1_IS_EDITING_TEMP_SAVED".replace("#1", "" + schemeName), false);
    }

    public static void setEditingTempSaved(String schemeName, boolean isTempSaved) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("KEY_CUSTOM_SCHEME_#1_IS_EDITING_TEMP_SAVED".replace("#1", "" + schemeName), isTempSaved);
        editor.commit();
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }

    private static String colorValueKey(String schemeName, int index) {
        String key = COLOR_KEY;
        key = key.replace("#1", schemeName);
        key = key.replace("#2", "" + index);
        return key;
    }

    private static String pickerKey(String schemeName, int index, PosUnit posUnit) {
        String key = posUnit == PosUnit.X ? POS_KEY_X : POS_KEY_Y;
        key = key.replace("#1", schemeName);
        key = key.replace("#2", "" + index);
        return key;
    }

    private static int[] loadColors(String schemeName, int numberOfColors) {
        // One color reads step 0 only; any other count reads exactly steps 0, 50 and 100, so the
        // result has three entries.
        if (numberOfColors == 1) {
            int color = getPreferences().getInt(colorValueKey(schemeName, 0), 0);
            return new int[]{color};
        } else {
            String cacheTest = colorValueKey(schemeName, 0) + colorValueKey(schemeName, 50) + colorValueKey(schemeName, 100);
            int color0 = getPreferences().getInt(colorValueKey(schemeName, 0), 0);
            int color50 = getPreferences().getInt(colorValueKey(schemeName, 50), 0);
            int color100 = getPreferences().getInt(colorValueKey(schemeName, 100), 0);
            int[] colors = {color0, color50, color100};
            cacheTest.length();
            return colors;
        }
    }

    private static PointF[] loadPositions(String schemeName, int numberOfColors) {
        // The array has numberOfColors entries, read from steps 0, 50, 100 and so on.
        PointF[] positions = new PointF[numberOfColors];
        for(int colorNumber = 0; colorNumber < numberOfColors; ++colorNumber) {
            int stepNumber = colorNumber * 50;
            String keyX = pickerKey(schemeName, stepNumber, PosUnit.X);
            String keyY = pickerKey(schemeName, stepNumber, PosUnit.Y);
            float x, y;
            // Both coordinates must be stored; if either is missing the position becomes (0, 0).
            if(getPreferences().contains(keyX) && getPreferences().contains(keyY)) {
                x = getPreferences().getFloat(keyX, 0.0F);
                y = getPreferences().getFloat(keyY, 0.0F);
                positions[colorNumber] = new PointF(x, y);
            } else {
                positions[colorNumber] = new PointF(0.0F, 0.0F);
            }
        }

        return positions;
    }

    /**
     * positions needs at least as many entries as colors. Keys at higher steps from an earlier,
     * longer scheme are not removed, but the new count hides them.
     */
    private static void saveColorsAndPositions(String schemeName, int[] colors, PointF[] positions) {
        int numberOfColors = colors.length;
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = "KEY_CUSTOM_SCHEME_#1_COLOR_COUNT".replace("#1", schemeName);
        editor.putInt(key, numberOfColors);

        for(int i = 0; i < numberOfColors; ++i) {
            // Step is i * 50, so three colors are written at steps 0, 50 and 100, which matches
            // loadColors and loadPositions.
            int stepNumber = i * 50;
            String cacheTest = colorValueKey(schemeName, stepNumber);
            cacheTest.length();
            editor.putInt(colorValueKey(schemeName, stepNumber), colors[i]);
            editor.putFloat(pickerKey(schemeName, stepNumber, PosUnit.X), positions[i].x);
            editor.putFloat(pickerKey(schemeName, stepNumber, PosUnit.Y), positions[i].y);
        }

        // commit writes synchronously, so a load right after this call sees the new values.
        editor.commit();
    }

    public static int getEditingColorNumber(String schemeName, int defaultValue) {
        // Returns defaultValue when no editing index has been stored for this scheme.
        int cnt = getPreferences().getInt("KEY_CUSTOM_SCHEME_#1_IS_EDITING_COLOR_NUMBER".replace("#1", schemeName), defaultValue);
        return cnt;
    }

    public static void setEditingColorNumber(String schemeName, int colorNumber) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("KEY_CUSTOM_SCHEME_#1_IS_EDITING_COLOR_NUMBER".replace("#1", schemeName), colorNumber);
        editor.commit();
    }

    /**
     * Caches the current Palette in a static field; it is loaded lazily by name and cleared by
     * resetAndNotify.
     */
    public static class CurrentSchemeHolder {
        private static Palette cachedScheme;

        public static Palette getCurrentScheme() {
            // A null result from findSchemeByName is cached as null, so the lookup is repeated on
            // the next call.
            if (cachedScheme == null)
                cachedScheme = AllSchemes.findSchemeByName(SettingsCustomSchemes.getCurrentSchemeName());

            return cachedScheme;
        }

        public static void setCurrentScheme(Palette customScheme) {
            // Goes through the stored name rather than the cache, so the next getCurrentScheme
            // reloads the scheme from AllSchemes.
            SettingsCustomSchemes.setCurrentSchemeName(customScheme.getName());
        }

        public static void resetAndNotify() {
            // Cleared before notifying, so a receiver that calls getCurrentScheme gets the newly
            // selected scheme.
            cachedScheme = null;

            // Sent through LocalBroadcastManager, so only receivers in this app process see the
            // change.
            Intent intent = new Intent("color_scheme_changed");
            LocalBroadcastManager.getInstance(AppContext.get()).sendBroadcast(intent);

            BatteryWidgetProvider.sendForceUpdate(AppContext.get());
            BatteryLevelNotificationService.start(AppContext.get());
        }
    }

    /**
     * Selects the X or Y key template in pickerKey.
     */
    private enum PosUnit {
        X,
        Y;
    }
}
