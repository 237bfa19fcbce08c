/*
 * Declares the write side matching ValueReader. Each write takes a JavaType, an integer key index
 * and a value. Object and generic values are encoded through a Writer that accepts the value's
 * type or any supertype of it, so a Writer<Object> can serve any T.
 */
package app.access;

import json.Writer;

import types.JavaType;

public interface ValueWriter {
    void writeShort(JavaType javaType, int keyIndex, short value);

    /**
     * Emptiness is checked for a whole JavaType, not for a single key index.
     */
    boolean isEmpty(JavaType javaType);

    void reset(JavaType javaType);

    void writeInt(JavaType javaType, int keyIndex, int value);

    void writeChar(JavaType javaType, int keyIndex, char value);

    void writeBoolean(JavaType javaType, int keyIndex, boolean value);

    void writeByte(JavaType javaType, int keyIndex, byte value);

    void writeDouble(JavaType javaType, int keyIndex, double value);

    void writeLong(JavaType javaType, int keyIndex, long value);

    void writeString(JavaType javaType, int keyIndex, String value);

    void writeFloat(JavaType javaType, int keyIndex, float value);

    <T> void writeObject(JavaType javaType, int keyIndex, Writer<? super T> writer, T value);

    <T> void writeValue(JavaType javaType, int keyIndex, Writer<? super T> writer, T value);
}
