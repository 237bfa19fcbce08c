/*
 * Resolves the LockHostInfo serializer from the lenient JSON configuration, then forwards the
 * connection's node events for that serializer and the stored TypedEventFilter into the caller's
 * collector.
 */
package janus.socket

import app.call.media.LockHostInfo
import app.meeting.session.JsonConfig
import errors.AppException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

/**
 * Collects typed socket events filtered by predicate.
 */
class ListenNodeEventFlow internal constructor(
    private val connection: SocketConnection,
    private val eventPredicate: TypedEventFilter
) {
    /**
     * Intercepts node events and maps them into typed events.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        // If the lookup throws, an AppException carrying the cause is raised before any listening
        // starts.
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer<LockHostInfo>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        // emitAll suspends until the connection's flow completes or the collecting coroutine is
        // cancelled.
        collector.emitAll(
            connection.listenNodeEvent(serializer, eventPredicate)
        )
    }
}
