/*
 * Both reader and writer in one, sharing a single getType declaration.
 */
package json;

import types.JavaType;

public interface ReaderWriter<T> extends Writer<T>, Reader2<T> {
    @Override
    JavaType getType();
}
