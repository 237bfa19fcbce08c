/*
 * Forwards slow-link events from a socket connection to a collector: each invocation resolves the
 * event's serializer, opens a filtered event flow on the connection and emits everything that flow
 * yields.
 */
package video.config

import errors.AppException
import app.janus.event.JanusEventSlowLink
import app.meeting.session.JsonConfig
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import json.SerializerLookup
import janus.socket.FilteredEventPredicate
import socket.SocketConnection

class ListenJanusEventCoroutine(
    private val connection: SocketConnection,
    private val eventSource: FilteredEventPredicate
) {

    suspend operator fun invoke(collector: FlowCollector<JanusEventSlowLink>) {
        // Any lookup failure is rethrown as AppException with the original exception as cause,
        // before the connection is asked for anything.
        val serializer = try {
            SerializerLookup.serializer(
                JsonConfig.lenientJson.serializersModule,
                typeOf<JanusEventSlowLink>()
            )
        } catch (exception: Exception) {
            throw AppException("serializer not found", exception)
        }
        val flow = connection.listenEvents(serializer, eventSource)
        collector.emitAll(flow)
    }
}
