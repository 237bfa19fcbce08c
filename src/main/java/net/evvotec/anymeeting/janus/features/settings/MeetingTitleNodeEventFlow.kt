/*
 * Re-emits the MeetingTitleEvent items that a socket connection yields for a node event source
 * into the receiving collector. It first resolves the MeetingTitleEvent serializer from the shared
 * JsonParser module at runtime, and any lookup exception becomes a SocketException with the cause
 * attached.
 */
package net.evvotec.anymeeting.janus.features.settings

import events.MeetingTitleEvent
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import nodes.NodeEventSource

suspend fun FlowCollector<MeetingTitleEvent>.emitMeetingTitleNodeEvents(
    connection: SocketConnection,
    event: NodeEventSource,
) {
    // A serializer missing from the module is reported as a socket error
    @Suppress("UNCHECKED_CAST")
    val serializer = try {
        // The cast is unchecked because serializer(KType) is typed as KSerializer<Any?>.
        JsonParser.json.serializersModule.serializer(typeOf<MeetingTitleEvent>()) as KSerializer<MeetingTitleEvent>
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    // Suspends until the observed flow completes, forwarding every item it emits.
    emitAll(connection.observeNodeEvent(serializer, event))
}
