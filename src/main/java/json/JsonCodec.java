/*
 * Converts JSON text with a supplied reader or writer and exposes its options.
 */
package json;

import app.broadcast.shared.JsonOptions;

public interface JsonCodec {
    JsonOptions options();

    <T> T fromJson(Reader2<T> reader, String json);

    <T> String toJson(Writer<? super T> writer, T t);
}
