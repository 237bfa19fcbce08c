package app.broadcast.shared

import json.ReaderWriter

/**
 * Provider that always returns no serializer.
 */
internal class NullContextualProvider : Function1<List<ReaderWriter<*>>, ReaderWriter<Any>?> {

    /**
     * The argument list is ignored, so every call returns null.
     */
    override fun invoke(typeArgumentsSerializers: List<ReaderWriter<*>>): ReaderWriter<Any>? = null
}
