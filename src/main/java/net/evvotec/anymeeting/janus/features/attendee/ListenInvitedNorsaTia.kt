/*
 * Streams InvitedAttendeeEvent values decoded from the socket connection's node events into the
 * current collector, handing the handler to listenNodeEvent and suspending in emitAll until that
 * flow completes.
 */
package net.evvotec.anymeeting.janus.features.attendee

import k8.NodeEventHandler
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import o8.InvitedAttendeeEvent

private suspend fun FlowCollector<InvitedAttendeeEvent>.listenInvitedNorsaTia(
    connection: SocketConnection,
    handler: NodeEventHandler,
) = emitAll(
    connection.listenNodeEvent(
        try {
            JsonParser.json.serializersModule.serializer<InvitedAttendeeEvent>()
        } catch (e: Exception) {
            // Because the serializer is built as an argument, this exception is thrown before
            // listenNodeEvent is called, so no event reaches the collector.
            throw SocketException("serializer not found", e)
        },
        handler,
    )
)
