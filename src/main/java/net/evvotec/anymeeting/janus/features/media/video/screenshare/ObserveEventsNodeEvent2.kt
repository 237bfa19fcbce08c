/*
 * Streams node events from a socket connection into the calling flow collector, decoded as
 * VideoEvent values.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import socketevents.NodeEvent
import videoevents.VideoEvent

internal suspend fun FlowCollector<VideoEvent>.collectNodeEvents(connection: SocketConnection, nodeEvent: NodeEvent) {
    // A lookup failure becomes a SocketException, so a missing VideoEvent serializer surfaces as a
    // socket error before any listening starts.
    val serializer = try {
        JsonParser.json.serializersModule.serializer(typeOf<VideoEvent>())
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    // The collector stays suspended here for as long as the node event flow keeps emitting.
    emitAll(connection.listenNodeEvent(serializer as KSerializer<VideoEvent>, nodeEvent))
}
