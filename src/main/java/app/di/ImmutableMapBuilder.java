/*
 * Collects key-value pairs in insertion order and returns a read-only map, or the shared empty map
 * when nothing was added.
 */
package app.di;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImmutableMapBuilder<K, V> {
    /**
     * An initial capacity of 13 holds nine entries under the 0.75 load factor without resizing.
     */
    private final LinkedHashMap map = new LinkedHashMap<>((int) (9 / 0.75F + 1.0F));

    private ImmutableMapBuilder() {
    }

    public static <K, V> ImmutableMapBuilder<K, V> builder() {
        return new ImmutableMapBuilder<>();
    }

    public final Map<K, V> build() {
        return this.map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(this.map);
    }

    public final ImmutableMapBuilder<K, V> put(K key, V value) {
        // A repeated key keeps its first position but takes the later value.
        this.map.put(key, value);
        return this;
    }
}
