/*
 * Reads audio-update events from the node connection and forwards each one to the given collector.
 * invoke first looks up the AudioUpdated serializer in the lenient Json module, then passes it
 * with the filter to listenNodeEvent and emits everything that flow produces.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.AudioUpdated
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

/**
 * Streams the node events matched by the filter (audio-updated) to a collector as AudioUpdated values, as the
 * other node event collectors of the attendee manager do.
 */
class AttendeeAudioUpdateCollector(
    private val node: SocketConnection,
    private val nodeEvents: TypedEventFilter
) {
    suspend operator fun invoke(collector: FlowCollector<AudioUpdated>) {
        val reader = try {
            JsonConfig.lenientJson.serializersModule.serializer<AudioUpdated>()
        } catch (e: Exception) {
            // A failed lookup is rethrown as AppException with the original as its cause, so
            // callers handle one exception type.
            throw AppException("serializer not found", e)
        }
        // emitAll suspends until the node flow completes, so invoke returns only then.
        collector.emitAll(node.listenNodeEvent(reader, nodeEvents))
    }
}
