/*
 * Produces a T from a ValueStore; getType describes the T produced.
 */
package json;

import app.access.ValueStore;
import types.JavaType;

public interface Reader2<T> {
    JavaType getType();

    T read(ValueStore store);
}
