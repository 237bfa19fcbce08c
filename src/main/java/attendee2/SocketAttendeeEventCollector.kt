/*
 * Resolves a MuteState serializer from lenientJson's module, passes it and handler to
 * listenNodeEvent, and emits everything that flow yields into collector.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.MuteState
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

internal suspend fun SocketConnection.collectNorsaTia(collector: FlowCollector<MuteState>, handler: TypedEventFilter) {
    // A failed serializer lookup surfaces as AppException carrying the cause.
    val serializer = try {
        JsonConfig.lenientJson.serializersModule.serializer<MuteState>()
    } catch (ex: Exception) {
        throw AppException("serializer not found", ex)
    }
    val upstream = listenNodeEvent(serializer, handler)
    collector.emitAll(upstream)
}
