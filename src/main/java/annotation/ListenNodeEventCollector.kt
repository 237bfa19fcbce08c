/*
 * Forwards AnnotationSupportsState node events from a socket connection into a given collector.
 * collect resolves the serializer from the lenient JSON module on each call. It then emits every
 * item that listenNodeEvent yields for the stored TypedEventFilter, suspending until that flow
 * ends.
 */
package annotation

import annotation2.AnnotationSupportsState
import app.meeting.session.JsonConfig
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

class ListenNodeEventCollector(
    private val connection: SocketConnection,
    private val request: TypedEventFilter,
) {
    suspend fun collect(collector: FlowCollector<AnnotationSupportsState>) {
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer(
                typeOf<AnnotationSupportsState>(),
            )
        } catch (e: Exception) {
            // A missing serializer surfaces here as AppException, before listenNodeEvent is called
            // or anything is emitted.
            throw AppException("serializer not found", e)
        }
        collector.emitAll(
            connection
                .listenNodeEvent(
                    serializer,
                    request,
                ),
        )
    }
}
