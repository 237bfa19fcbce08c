package janus.socket

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.serializer
import messages.Request2

/**
 * Sends message and reads the answer as T (the incoming video connection's join, configure and
 * start requests); gives up after expiryMillis like the other requests.
 */
inline fun <reified T> SocketConnection.sendRequest(message: Request2, expiryMillis: Long = 10_000L): Flow<T> =
    sendRequest(message, serializer<T>(), expiryMillis)
