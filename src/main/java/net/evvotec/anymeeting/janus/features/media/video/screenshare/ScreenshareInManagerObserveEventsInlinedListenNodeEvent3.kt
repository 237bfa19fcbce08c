/*
 * Gets the NodeEventN serializer from the shared JSON serializers module, then forwards every
 * event that the socket connection yields for the given node listener into this collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import k8.NodeListener
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import o8.NodeEventN

/** @see net.evvotec.anymeeting.janus.features.media.video.screenshare.ScreenshareInManager.observeEvents */
private suspend inline fun FlowCollector<NodeEventN>.inline_emitAll(dataSource: SocketConnection, listener: NodeListener) {
  val serializer: KSerializer<NodeEventN> =
    try {
      JsonParser.json.serializersModule.serializer()
    } catch (e: Exception) {
      // A failed lookup is rethrown as SocketException with the original exception kept as its
      // cause.
      throw SocketException("serializer not found", e)
    }
  // Suspends until the listening flow completes or fails.
  emitAll(dataSource.listenNodeEvent(serializer, listener))
}
