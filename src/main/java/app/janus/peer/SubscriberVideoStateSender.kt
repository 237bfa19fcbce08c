/*
 * Sends a video on/off toggle for the subscriber's plugin over its socket and waits for the first
 * reply, decoded as `JanusEventVideoRoom`. The subscriber config records `videoEnabled` only after
 * that reply arrives.
 */
package app.janus.peer

import app.janus.event.JanusEventVideoRoom
import app.meeting.session.JsonConfig
import app.util.errorFlow
import errors.AppException
import janus.subscriber.VideoToggleMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

class SubscriberVideoStateSender(private val subscriber: PeerConnectionSubscriber, private val videoEnabled: Boolean) {

    suspend operator fun invoke() {
        val socket = subscriber.socket
        val message = VideoToggleMessage(pluginData = subscriber.pluginData, isVideoEnabled = videoEnabled)
        // A failed request is turned into a failing flow
        val response: Flow<*> = try {
            // The serializer is looked up at runtime from the JSON module. A lookup failure is
            // wrapped in `AppException` and then caught by the outer handler like a send failure.
            val serializer = try {
                serializer(JsonConfig.json.serializersModule, typeOf<JanusEventVideoRoom>())
            } catch (e: Exception) {
                throw AppException("serializer not found", e)
            }
            socket.sendRequest(message, serializer, 10L*1000)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // If the flow fails, or completes empty and `first()` throws `NoSuchElementException`, the
        // config update below is skipped.
        response.first()
        subscriber.updateSubscriberConfig(videoEnabled = videoEnabled)
    }

}
