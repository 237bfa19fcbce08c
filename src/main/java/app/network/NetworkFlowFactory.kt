/*
 * Builds a flow of video-limit reports. It sends a meeting-state request through the manager's
 * socket client and wraps the JSON array replies in VideoLimitFlow2. Any exception while resolving
 * the serializer or sending becomes an error flow instead of being thrown.
 */
package app.network

import app.annotation.messages.MeetingStateMessage
import app.util.asErrorFlow
import app.util.handleErrors
import errors.AppException
import janus.socket.SocketConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.serializer

private class NetworkFlowFactory(
    private val manager: SettingsManager,
) : () -> VideoLimitFlow2 {

    override fun invoke(): VideoLimitFlow2 {
        val client = manager.client
        val new = MeetingStateMessage(11)
        val f: Flow<JsonArray> = try {
            val serializer = try {
                SocketConnection.json.serializersModule.serializer<JsonArray>()
            } catch (e: Exception) {
                // The lookup failure is rethrown as an AppException, so the outer catch turns it
                // into an error flow too.
                throw AppException("serializer not found", e)
            }
            client.sendRequest(new, serializer, 10000L)
        } catch (e: Exception) {
            e.asErrorFlow()
        }
        // handleErrors receives the manager's cached value along with the reply flow.
        val cachedValue = manager.cachedValue

        return VideoLimitFlow2(f.handleErrors(cachedValue))
    }
}
