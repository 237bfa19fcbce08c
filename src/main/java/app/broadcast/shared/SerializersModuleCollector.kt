/*
 * Receives per-class serializer registrations. registerNullContextual registers a
 * NullContextualProvider, which returns null for any type-argument list, so that class resolves to
 * no serializer.
 */
package app.broadcast.shared

import json.ReaderWriter
import kotlin.reflect.KClass

public interface SerializersModuleCollector {
    public fun <T : Any> registerSerializer(
        kClass: KClass<T>,
        provider: ((typeArgumentsSerializers: List<ReaderWriter<*>>) -> ReaderWriter<*>?)?
    )

    /**
     * Registers a provider for [kClass] that yields no serializer.
     */
    public fun registerNullContextual(kClass: KClass<*>) {
        registerSerializer(kClass, NullContextualProvider())
    }
}
