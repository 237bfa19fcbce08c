/*
 * Connects a subscriber to a room in a fixed order: it attaches the "videoroom" plugin over the
 * subscriber's socket connection, applies the current logger config and creates the peer
 * connection. It then starts the peer, plugin, media-track and state observers in the given scope,
 * and finally joins the room.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import plugin.PluginAttachRequest

internal class ConnectLambda(
    private val subscriber: PeerConnectionSubscriber,
    private val scope: CoroutineScope
) {
    suspend fun run() {
        val connection: SocketConnection = subscriber.socketConnection
        val pluginData = subscriber.pluginData
        val request = PluginAttachRequest(pluginData, PluginAttachRequest.Plugin("videoroom"))
        subscriber.attachPlugin(connection, pluginData, request)
        subscriber.updateLoggerConfig(subscriber.configFlow.value)
        subscriber.initPeerConnection()
        subscriber.launchPeerObservers(scope)
        subscriber.launchPluginObservers(scope, subscriber.socketConnection, subscriber.pluginData)
        subscriber.launchMediaTrackObservers(scope)
        subscriber.launchStateObservers(scope)
        // Joining comes last, after every observer has been launched in the scope.
        subscriber.joinRoom()
    }
}
