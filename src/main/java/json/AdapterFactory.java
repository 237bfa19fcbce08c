/*
 * Returns a ReaderWriter<Object> for the given options and registry by delegating to
 * SerializerLookup.lookup.
 */
package json;

import app.broadcast.shared.JsonOptions;
import registry.AdapterRegistry;

public final class AdapterFactory {
    public static final ReaderWriter<Object> create(JsonOptions options, AdapterRegistry generatorAdapterRegistry) {
        return SerializerLookup.lookup(options, generatorAdapterRegistry);
    }
}
