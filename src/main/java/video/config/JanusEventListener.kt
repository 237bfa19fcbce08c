/*
 * Flow body that forwards every slowlink event from the socket connection, filtered by the given
 * predicate, into the collector. The JanusEventSlowLink serializer is looked up in the lenient
 * Json module on each collection.
 */
package video.config

import app.janus.event.JanusEventSlowLink
import app.meeting.session.JsonConfig
import errors.AppException
import janus.socket.FilteredEventPredicate
import janus.socket.SocketConnection
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

internal class JanusEventListener(
    private val connection: SocketConnection,
    private val eventListener: FilteredEventPredicate
) : suspend (FlowCollector<JanusEventSlowLink>) -> Unit {
    override suspend fun invoke(source: FlowCollector<JanusEventSlowLink>) {
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer(typeOf<JanusEventSlowLink>())
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        source.emitAll(connection.listenJanusEvent(serializer, eventListener))
    }
}
