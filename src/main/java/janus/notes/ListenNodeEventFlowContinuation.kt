/*
 * Works like the map-based listener, but decodes events straight into typed recipient updates; the
 * serializer is looked up from the shared lenient Json module on every call.
 */
package janus.notes

import errors.AppException
import app.meeting.session.JsonConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import notes.NotesRecipientUpdate
import socket.SocketConnection
import janus.socket.TypedEventFilter

/**
 * Emits the node events matched by [eventHandler], decoded as [NotesRecipientUpdate].
 */
class ListenNodeEventFlowContinuation(
    private val connection: SocketConnection,
    private val eventHandler: TypedEventFilter
) {
    suspend operator fun invoke(collector: FlowCollector<NotesRecipientUpdate>) {
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer<NotesRecipientUpdate>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        // emitAll suspends until the decoded event flow completes, so the caller stays suspended
        // while events arrive.
        collector.emitAll(connection.decodeNodeEvents(serializer, eventHandler))
    }
}
