/*
 * Provides a SessionStore for BelmeVan requests that only encodes. Outgoing requests become their
 * JSON text, and incoming text is wrapped unparsed in a RawEvent. No response is ever paired with
 * a request or decoded into a value.
 */
package janus.socket

import errors.InvalidResultException
import belmevan.BelmeVanEvent2
import kotlinx.serialization.KSerializer
import messages.Request2
import messages.SocketEvent

internal class SocketEventCodec : SessionStore {
    override fun getValues(event: Request2): Array<out Any> = emptyArray()

    /**
     * A null result from buildJson raises an InvalidResultException that carries the request.
     */
    override fun getStringValue(event: Request2): String = event.buildJson()
        ?: throw InvalidResultException(event, "invalid message", cause = null)

    override fun putValue(
        message: Request2,
        response: SocketEvent,
    ): Boolean = false

    override fun <T> getOrFetch(
        src: String?,
        serializer: KSerializer<T>,
    ): T? = null

    override fun getKey(event: String): SocketEvent = RawEvent(event)

    /**
     * Only BelmeVanEvent2 requests are handled by this codec.
     */
    override fun hasValue(message: Request2): Boolean = message is BelmeVanEvent2

    override fun <T> getOrFetchItem(
        event: SocketEvent,
        serializer: KSerializer<T>,
    ): T? = null

    class RawEvent(src: String) : SocketEvent() {
        init {
            payload = src
        }
    }
}
