/*
 * Collects items in a list and builds a read-only set sized to the case: the empty set, a
 * singleton, or an unmodifiable HashSet copy.
 */
package app.di;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ImmutableSetBuilder<T> {
    private final ArrayList<T> items = new ArrayList<>(9);

    private ImmutableSetBuilder() {
    }

    public static <T> ImmutableSetBuilder<T> builder() {
        return new ImmutableSetBuilder<>();
    }

    public final Set<T> build() {
        switch (this.items.size()) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(this.items.get(0));
            default:
                // Duplicates collapse only here, so two equal adds give a one-element set.
                return Collections.unmodifiableSet(new HashSet(this.items));
        }
    }

    public final ImmutableSetBuilder<T> add(T item) {
        this.items.add(item);
        return this;
    }
}
