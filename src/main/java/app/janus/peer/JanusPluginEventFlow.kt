/*
 * Streams JSEP events from the socket as a flow body. It first resolves the JanusEventJSEP
 * serializer from the lenient JSON configuration. It then forwards into the collector everything
 * listenJanusEvent yields for the given predicate. The collector stays suspended for as long as
 * that socket flow runs.
 */
package app.janus.peer

import app.janus.event.JanusEventJSEP
import janus.socket.SocketConnection
import janus.socket.FilteredEventPredicate
import app.meeting.session.JsonConfig
import errors.AppException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

class JanusPluginEventFlow(
    private val socket: SocketConnection,
    private val predicate: FilteredEventPredicate
) : suspend (FlowCollector<JanusEventJSEP>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<JanusEventJSEP>) {
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer<JanusEventJSEP>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        collector.emitAll(
            socket.listenJanusEvent(
                serializer,
                predicate
            )
        )
    }
}
