/*
 * Keeps a HashMap index from keys to the CacheEntry objects the base class creates, so lookups and
 * entry access go straight to the index while inserts and removals also pass through the base
 * class.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheMap extends BaseCacheMap {
    private final HashMap entries = new HashMap();

    public boolean contains(Object obj) {
        return this.entries.containsKey(obj);
    }

    @Override
    protected BaseCacheMap.CacheEntry findEntry(Object obj) {
        return (BaseCacheMap.CacheEntry) this.entries.get(obj);
    }

    @Override
    public Object putIfAbsent(Object obj, Object obj2) {
        // An existing entry wins: its value is returned and the new value is dropped.
        BaseCacheMap.CacheEntry cacheEntry = findEntry(obj);
        if (cacheEntry != null) {
            return cacheEntry.value;
        }
        this.entries.put(obj, put(obj, obj2));
        return null;
    }

    @Override
    public Object remove(Object obj) {
        Object removed = super.remove(obj);
        this.entries.remove(obj);
        return removed;
    }

    public Map.Entry getEntry(Object obj) {
        if (contains(obj)) {
            return ((BaseCacheMap.CacheEntry) this.entries.get(obj)).entry;
        }
        return null;
    }
}
