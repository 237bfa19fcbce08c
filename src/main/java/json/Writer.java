/*
 * Writes a T to a CompositeEncoder; getType reports the type written.
 */
package json;

import app.access.CompositeEncoder;
import types.JavaType;

public interface Writer<T> {
    JavaType getType();

    void write(CompositeEncoder encoder, T value);
}
