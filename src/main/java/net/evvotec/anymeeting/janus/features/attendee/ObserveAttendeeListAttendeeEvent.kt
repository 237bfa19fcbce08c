/*
 * Forwards AttendeeEvent values from the connection's node-event flow to this collector, after
 * resolving the AttendeeEvent serializer from the shared JSON serializers module.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import model.AttendeeEvent
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import node.NodeEventListener

internal suspend fun FlowCollector<AttendeeEvent>.observeAttendeeListAttendeeEvent(
    connection: SocketConnection,
    listener: NodeEventListener,
) {
    val serializer = try {
        JsonParser
            .json
            .serializersModule
            .serializer<AttendeeEvent>()
    } catch (e: Exception) {
        // Any exception from the lookup becomes a SocketException, with the original given as its
        // second argument.
        throw SocketException(
            "serializer not found",
            e,
        )
    }

    // emitAll returns only once the listened flow completes or fails.
    emitAll(connection.listenNodeEvent(serializer, listener))
}
