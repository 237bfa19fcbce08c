/*
 * Answers JsonOptions lookups from class-keyed maps: contextual factories, polymorphic serializers
 * by runtime class, deserializers by serialized name, and default providers per base class. Each
 * polymorphic lookup tries the exact map entry first and then the base class's default provider.
 * dumpTo replays the stored entries into a collector.
 */
package app.broadcast.shared

import json.Reader2
import json.ReaderWriter
import json.Writer
import jsonmodule.ModuleCollector
import kotlin.reflect.KClass

public class SerializersModuleImpl internal constructor(
    private val classSerializers: Map<KClass<*>, SerializerFactory>,
    @JvmField val polymorphicSerializers: Map<KClass<*>, Map<KClass<*>, ReaderWriter<*>>>,
    private val polymorphicDefaultSerializers: Map<KClass<*>, Function1<*, Writer<*>?>>,
    private val polymorphicDeserializersByName: Map<KClass<*>, Map<String, ReaderWriter<*>>>,
    private val polymorphicDefaultDeserializers: Map<KClass<*>, (String?) -> Reader2<*>?>
) : JsonOptions() {


    /**
     * Every registration casts the collector to ModuleCollector, so any other collector type
     * throws ClassCastException. Null factories are registered as null-contextual, and throwing
     * factories are registered with a null provider.
     */
    @Suppress("UNCHECKED_CAST")
    override fun dumpTo(collector: SerializersModuleCollector) {
        classSerializers.forEach { (type, serializer) ->
            when (serializer) {
                is SerializerFactory.NullSerializerFactory -> (collector as ModuleCollector).registerNullContextual(type)
                is SerializerFactory.ThrowingSerializerFactory -> (collector as ModuleCollector).registerSerializer(type, null)
            }
        }
        polymorphicSerializers.forEach { (baseClass, classMap) ->
            classMap.forEach { (actualClass, actualSerializer) -> (collector as ModuleCollector).registerPolymorphicSerializer(baseClass, actualClass, actualSerializer) }
        }
        polymorphicDefaultSerializers.forEach { (baseClass, serializer) ->
            (collector as ModuleCollector).registerDefaultPolymorphicSerializer(baseClass, serializer as (Any) -> Writer<*>?)
        }
        polymorphicDefaultDeserializers.forEach { (baseClass, deserializerProvider) ->
            (collector as ModuleCollector).registerDefaultPolymorphicDeserializer(baseClass, deserializerProvider as (String?) -> Reader2<out Any>?)
        }
    }

    /**
     * A missing entry or a NullSerializerFactory gives null, while a ThrowingSerializerFactory
     * makes this throw NullPointerException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T: Any> getContextual(kClass: KClass<T>, typeArgumentsSerializers: List<ReaderWriter<*>>): ReaderWriter<T>? {
        return (classSerializers[kClass]?.invoke(typeArgumentsSerializers)) as? ReaderWriter<T>
    }

    /**
     * Only the value's exact runtime class is matched. For example, with just Shape→Circle
     * registered, a value of a Circle subclass misses the map and goes to Shape's default
     * provider, which is called with the value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> findPolymorphicSerializer(baseClass: KClass<in T>, value: T): Writer<T>? {
        if (!baseClass.java.isInstance(value)) return null
        val concreteClass = value::class
        return (polymorphicSerializers[baseClass]?.get(concreteClass) as? Writer<T>)
            ?: (polymorphicDefaultSerializers[baseClass] as? (T) -> Writer<T>?)?.invoke(value)
    }

    /**
     * serializedClassName, even when null, is looked up by name first, and the default provider
     * then receives the same name.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> findPolymorphicDeserializer(baseClass: KClass<in T>, serializedClassName: String?): Reader2<out T>? {
        return (polymorphicDeserializersByName[baseClass]?.get(serializedClassName) as? ReaderWriter<out T>)
            ?: (polymorphicDefaultDeserializers[baseClass] as? (String?) -> Reader2<out T>?)?.invoke(serializedClassName)
    }
}
