package app.broadcast.shared

import json.Reader2
import json.ReaderWriter
import json.Writer
import kotlin.reflect.KClass

public sealed class JsonOptions {
    /**
     * Pushes every registration of this module into the collector.
     */
    abstract fun dumpTo(collector: SerializersModuleCollector)

    /**
     * Returns contextual serializer associated with the given [kClass].
     * If there is no contextual serializer associated with the given [kClass], null is returned
     */
    public abstract fun <T : Any> getContextual(kClass: KClass<T>, typeArgumentsSerializers: List<ReaderWriter<*>> = emptyList()): ReaderWriter<T>?

    /**
     * Returns a polymorphic serializer for given base class and value.
     * The most specific serializer for the given [value] is looked up, based on the runtime class of the [value].
     * If such polymorphic serializer is not found, `null` is returned.
     */
    public abstract fun <T : Any> findPolymorphicSerializer(baseClass: KClass<in T>, value: T): Writer<T>?

    /**
     * Returns a polymorphic deserializer for a given [baseClass] and a serialized class name in the input.
     * The most specific deserializer for the given [baseClass] is looked up, based on the class name in the serialized input.
     */
    public abstract fun <T : Any> findPolymorphicDeserializer(baseClass: KClass<in T>, serializedClassName: String?): Reader2<out T>?
}
