/*
 * Provides a SessionStore for Janus plugin requests. Each incoming text is parsed as a JanusEvent,
 * with its raw JSON kept in payload. A reply is matched to a request when their transaction ids
 * are equal, and getOrFetchItem turns a matched event into the caller's type or a
 * RequestException.
 */
package janus.socket

import app.janus.event.JanusEvent
import app.janus.event.JanusEventAck
import app.meeting.session.JsonConfig
import errors.InvalidResultException
import errors.RequestException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.decodeFromString
import messages.Request2
import messages.SocketEvent
import net.evvotec.logger.AppLogger
import app.janus.data.PluginRequest

internal class SocketResponseCodec(private val logger: AppLogger) : SessionStore {
    override fun getValues(event: Request2): Array<out Any> = emptyArray()

    override fun getStringValue(event: Request2): String = event.buildJson()
        ?: throw InvalidResultException(event, "invalid message", cause = null)

    override fun putValue(
        message: Request2,
        response: SocketEvent,
    ): Boolean = message is PluginRequest<*> &&
        response is JanusEvent &&
        message.header.transaction == response.transaction

    override fun <T> getOrFetch(
        src: String?,
        serializer: KSerializer<T>,
    ): T? = null

    /**
     * Keeping the raw text lets getOrFetchItem decode it again with another serializer. Malformed
     * JSON makes decodeFromString throw here.
     */
    override fun getKey(event: String): SocketEvent = JsonConfig.defaultJson.decodeFromString<JanusEvent>(event).apply {
        payload = event
    }

    override fun hasValue(message: Request2): Boolean = message is PluginRequest<*>

    @Suppress("UNCHECKED_CAST")
    override fun <T> getOrFetchItem(
        event: SocketEvent,
        serializer: KSerializer<T>,
    ): T? {
        if (event !is JanusEvent) return null
        // Asking for JanusEvent itself returns the event as it is, before the error checks below.
        if (serializer == JanusEvent.serializer()) return event as T
        // A top-level error code takes precedence over a plugin data error code, and either one
        // becomes a RequestException.
        event.takeIf { it.error?.code != null }?.let { throw RequestException(it.error!!.code!!, it.error!!.reason) }
        event.takeIf { it.pluginData?.data?.errorCode != null }
            ?.let { throw RequestException(it.pluginData!!.data!!.errorCode!!, it.pluginData!!.data!!.error) }
        // Ack messages are only decoded when the ack type is requested.
        if (event.janus == "ack" && JanusEventAck.serializer() != serializer) return null
        return try {
            event.payload?.let { JsonConfig.defaultJson.decodeFromString(serializer, it) }
        } catch (e: Exception) {
            logger.w("failed to decode ${event.janus} from ${event.payload}", e)
            null
        }
    }
}
