/*
 * Runs an endless keep-alive loop for the Janus connection. After an initial wait, each cycle
 * checks that the session is started and that a latency value exists, sends a KeepAliveRequest
 * carrying that latency, and suspends until the first ack arrives before waiting again. The loop
 * ends only by cancellation or by an exception reaching it.
 */
package janus.socket

import app.janus.connection.ConnectionState
import app.janus.event.JanusEventAck
import app.janus.signaling.KeepAliveRequest
import app.meeting.session.JsonConfig
import app.util.errorFlow
import errors.AppException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.serialization.serializer

internal class JanusKeepAliveLoop(private val connection: SocketConnectionImpl) {
    // Sends a keep-alive every 29 seconds while the Janus session is started.
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        currentCoroutineContext().ensureActive()
        delay(29000L)
        while (true) {
            if (connection.janusState.value == ConnectionState.STARTED) {
                val latency = connection.latencyFlow.value
                if (latency != null) {
                    val response: Flow<JanusEventAck> = try {
                        val serializer = try {
                            JsonConfig.defaultJson.serializersModule.serializer<JanusEventAck>()
                        } catch (e: Exception) {
                            throw AppException("serializer not found", e)
                        }
                        connection.sendRequest(KeepAliveRequest(latency), serializer, 10000L)
                    } catch (e: Exception) {
                        errorFlow(e)
                    }
                    // Because the loop waits for this reply, one cycle lasts 29 seconds plus the
                    // time the ack takes.
                    response.first()
                }
            }
            currentCoroutineContext().ensureActive()
            delay(29000L)
        }
    }
}
