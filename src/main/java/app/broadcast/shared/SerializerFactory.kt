/*
 * Holds the two factory kinds a contextual entry can have: one yields null and one throws
 * NullPointerException. SerializersModuleImpl invokes them in getContextual and turns each back
 * into a registration in dumpTo.
 */
package app.broadcast.shared

import json.ReaderWriter

public sealed class SerializerFactory {
    public abstract operator fun invoke(typeArgumentsSerializers: List<ReaderWriter<*>>): ReaderWriter<*>?

    /**
     * Factory without a serializer: always yields null.
     */
    public class NullSerializerFactory protected constructor() : SerializerFactory() {
        override fun invoke(typeArgumentsSerializers: List<ReaderWriter<*>>): ReaderWriter<*>? = null

        // All instances compare equal, which matches the class-based hashCode.
        override fun equals(other: Any?): Boolean = other is NullSerializerFactory

        override fun hashCode(): Int = NullSerializerFactory::class.hashCode()
    }

    /**
     * Factory without a provider: invoking it fails.
     */
    public class ThrowingSerializerFactory protected constructor() : SerializerFactory() {
        override fun invoke(typeArgumentsSerializers: List<ReaderWriter<*>>): ReaderWriter<*>? = throw NullPointerException()
    }
}
