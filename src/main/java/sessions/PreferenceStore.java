/*
 * Interface for a named preference store backed by maps. withDefaults merges the map from
 * i5.F_2.g() into a store and returns merge's result.
 */
package sessions;

import java.util.Map;

public interface PreferenceStore {
    void clear();

    Map getValues();

    boolean tryRemove(Map map);

    boolean tryUpdate(Map map);

    String getName();

    Map merge(Map map);

    public static abstract class PreferenceStoreDefaults {
        public static Map withDefaults(PreferenceStore store) {
            Map initialPreferences = i5.F_2.g();
            return store.merge(initialPreferences);
        }
    }
}
