/*
 * Maps a data channel to a flow by passing the socket's annotation events and a DataChannelSender
 * bound to that channel into d0_2.
 */
package app.janus.peer

import rtc.media.DataChannelWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.d0_2

private class AnnotationChannelMapper(
    private val socket: SocketConnection
) : kotlin.jvm.functions.Function1<DataChannelWrapper, Flow<Any?>> {
    override fun invoke(channel: DataChannelWrapper): Flow<Any?> {
        return d0_2(socket.annotationEvents, DataChannelSender(channel))
    }
}
