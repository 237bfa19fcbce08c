/*
 * Socket failure for a request that waited past timeoutMs; a null source appears as null in the
 * message.
 */
package net.evvotec.anymeeting.janus.data.model.errors

import socket.SocketRequest

class SocketTimeoutException(source: SocketRequest?, timeoutMs: Long):
    SocketException("Timeout $timeoutMs ms waiting for ${source?.let { "${it::class.simpleName} [$it]" }}")
