/*
 * Socket failure for an invalid response, whose message holds the request's class name, the
 * request itself and the response array's contents.
 */
package net.evvotec.anymeeting.janus.data.model.errors

import socket.SocketRequest

class SocketResponseException(
    source: SocketRequest?,
    response: Array<Any>,
    e: Throwable?
) : SocketException("invalid ${source?.let { "${it::class.simpleName} [$it]" }} result ${response.contentToString()}", e)
