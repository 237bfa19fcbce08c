/*
 * Thin wrappers over kotlinx.serialization's module lookups, by KType, by KClass or by reified
 * type.
 */
package json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Finds the serializer of a type in a serializers module: the module's contextual registrations
 * first, then the type's own serializer. Throws SerializationException when the type has none.
 */
object SerializerLookup {

    fun serializerFor(module: SerializersModule, type: KType): KSerializer<Any?> = module.serializer(type)

    /**
     * Delegates to serializerFor, so the two methods always agree.
     */
    fun serializer(module: SerializersModule, type: KType): KSerializer<Any?> = serializerFor(module, type)

    /**
     * The lookup goes through the Java class, so any generic type arguments are lost, and the
     * unchecked cast assumes the serializer found matches T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> find(module: SerializersModule, clazz: KClass<T>): KSerializer<T> =
        module.serializer(clazz.java) as KSerializer<T>

    /**
     * Inline and reified, so the full type, arguments included, is fixed at the call site.
     */
    inline fun <reified T> lookup(module: SerializersModule): KSerializer<T> = module.serializer<T>()
}
