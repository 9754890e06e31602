/*
 * Set whose elements are the keys of an OrderedMap, with each operation delegated to that map.
 * Single-element changes go straight to the map, while the bulk operations first call
 * checkIsMutable and then reuse the base class logic. normalize builds the map and hands back
 * either this set or the shared empty instance.
 */
package app.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import app.base.BaseMutableSet;
import app.runtime.Intrinsics;

public final class ReadOnlySet extends BaseMutableSet implements Set, Serializable {
    private static final Token sentinelToken = new Token();
    private static final ReadOnlySet emptySet = new ReadOnlySet(OrderedMap.Companion.normalize());
    private final OrderedMap backing;

    private static final class Token {
        private Token() {
        }
    }

    public ReadOnlySet(OrderedMap backing) {
        // A null backing map is rejected here at construction rather than on first use.
        Intrinsics.checkNotNullParameter(backing, "backing");
        this.backing = backing;
    }

    public ReadOnlySet() {
        this(new OrderedMap());
    }

    @Override
    public boolean add(Object obj) {
        // Counts as added only when addKey returns a non-negative result.
        return this.backing.addKey(obj) >= 0;
    }

    @Override
    public boolean addAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        this.backing.checkIsMutable();
        return super.addAll(elements);
    }

    @Override
    public int getSize() {
        return this.backing.size();
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.backing.containsKey(obj);
    }

    /** Builds the backing map; an empty result is replaced by the shared empty set. */
    public final Set normalize() {
        this.backing.build();
        return size() > 0 ? this : emptySet;
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.backing.keysIterator();
    }

    @Override
    public boolean remove(Object obj) {
        return this.backing.removeKey(obj);
    }

    @Override
    public boolean removeAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        this.backing.checkIsMutable();
        return super.removeAll(elements);
    }

    @Override
    public boolean retainAll(Collection elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        this.backing.checkIsMutable();
        return super.retainAll(elements);
    }
}
