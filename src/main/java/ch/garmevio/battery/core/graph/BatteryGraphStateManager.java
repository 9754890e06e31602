/*
 * Stores a BatteryGraphState as Gson JSON under the fixed key BatteryStatePref in the named
 * preferences, and reads it back.
 */
package ch.garmevio.battery.core.graph;

import ch.garmevio.common.tools.Tools;

public enum BatteryGraphStateManager {
    ;

    private static final com.google.gson.Gson gson = new com.google.gson.Gson();

    public static void saveState(String preferencesName, BatteryGraphState state) {
        Tools.saveToPreferences(preferencesName, "BatteryStatePref", gson.toJson(state));
    }

    public static BatteryGraphState loadState(String preferencesName) {
        final String json = Tools.loadFromPreferences(preferencesName, "BatteryStatePref", String.class);

        // An empty stored string yields null instead of being parsed.
        return (!json.isEmpty()) ? gson.fromJson(json, BatteryGraphState.class) : null;
    }
}
