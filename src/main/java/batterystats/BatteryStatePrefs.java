/*
 * Stores and restores a BatteryState as a Gson JSON string under the key BatteryStatePref in the
 * preference store named by id.
 */
package batterystats;

import ch.garmevio.common.tools.Tools;

import com.google.gson.Gson;

public enum BatteryStatePrefs {
    ;

    private static final Gson gson = new Gson();

    public static BatteryState load(String id) {
        String jsonPref = (String) Tools.getPreference(id, "BatteryStatePref", String.class);
        // An empty stored string yields null instead of a parsed state, so callers of load must
        // handle null.
        if (!jsonPref.isEmpty()) {
            BatteryState data = gson.fromJson(jsonPref, BatteryState.class);
            return data;
        }
        return null;
    }

    public static void save(String id, BatteryState state) {
        String jsonState = gson.toJson(state);
        Tools.putPreference(id, "BatteryStatePref", jsonState);
    }
}
