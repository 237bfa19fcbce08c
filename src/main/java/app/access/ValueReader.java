/*
 * Declares typed reads addressed by a JavaType plus an integer key index. There is one method per
 * primitive and one for String. Generic values go through readValue or readObject, which decode
 * with a Reader2 and take a default of the same type. getWriter returns the JsonOptions in use,
 * and size and reset act on a whole JavaType rather than on one key.
 */
package app.access;

import json.Reader2;

import app.broadcast.shared.JsonOptions;

import types.JavaType;

public interface ValueReader {
    void clearAll();

    /**
     * Each primitive read takes no default value, unlike readValue and readObject.
     */
    byte readByte(JavaType javaType, int keyIndex);

    boolean readBoolean(JavaType javaType, int keyIndex);

    <T> T readValue(JavaType javaType, int keyIndex, Reader2<T> reader, T defaultValue);

    long readLong(JavaType javaType, int keyIndex);

    float readFloat(JavaType javaType, int keyIndex);

    short readShort(JavaType javaType, int keyIndex);

    String readString(JavaType javaType, int keyIndex);

    <T> T readObject(JavaType javaType, int keyIndex, Reader2<T> reader, T defaultValue);

    JsonOptions getWriter();

    char readChar(JavaType javaType, int keyIndex);

    double readDouble(JavaType javaType, int keyIndex);

    void reset(JavaType javaType);

    int readInt(JavaType javaType, int keyIndex);

    int size(JavaType javaType);
}
