/*
 * Declares a store that returns per-type default primitive values without arguments and reports
 * presence and enabled flags. For a given JavaType it hands out a ValueReader or a child
 * ValueStore.
 */
package app.access;

import json.Reader2;

import types.JavaType;

public interface ValueStore {
    short readShortDefault();

    String getName();

    float readFloatDefault();

    double readDoubleDefault();

    void clearAll2();

    <T> T getValue(Reader2<T> reader);

    long readLongDefault();

    boolean isPresent();

    boolean isEnabled();

    char readCharDefault();

    int getSize(JavaType javaType);

    int readIntDefault();

    ValueReader getReader(JavaType javaType);

    byte readByteDefault();

    ValueStore getChild(JavaType javaType);
}
