/*
 * Sends a video-state request for the subscriber's handle over its socket connection, collects the
 * response flow, and only then records videoEnabled in the subscriber config.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.collect
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.errorFlow
import request.VideoStateRequest
import response.VideoStateResponse

internal class SendVideoStateAction(
    private val subscriber: PeerConnectionSubscriber,
    private val videoEnabled: Boolean,
) {
    suspend operator fun invoke() {
        val connection = subscriber.socketConnection
        val request = VideoStateRequest(subscriber.handleId, videoEnabled)
        // A failure in the serializer lookup or in sendRequest is caught and handed to errorFlow
        // rather than thrown here.
        val response = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<VideoStateResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            connection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        response.collect()
        // This runs only after collect returns, so a failure thrown while collecting skips the
        // config update.
        subscriber.updateSubscriberConfig(videoEnabled = videoEnabled)
    }
}
