/*
 * Relays decoded InvitedAttendeeRef values from the connection's node-event stream into the
 * receiving collector, with the given handler passed to listenNodeEvent; collection suspends for
 * the stream's lifetime.
 */
package net.evvotec.anymeeting.janus.features.attendee

import k8.NodeEventHandler
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import o8.InvitedAttendeeRef

private suspend fun FlowCollector<InvitedAttendeeRef>.listenInvitedAttendeeRefs(
    connection: SocketConnection,
    handler: NodeEventHandler,
) = emitAll(
    connection.listenNodeEvent(
        try {
            JsonParser.json.serializersModule.serializer<InvitedAttendeeRef>()
        } catch (e: Exception) {
            // The serializer lookup happens before the stream is opened, so this exception
            // surfaces first and nothing is emitted.
            throw SocketException("serializer not found", e)
        },
        handler,
    )
)
