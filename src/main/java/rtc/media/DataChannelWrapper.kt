/*
 * The channel's state moves among CONNECTING, OPEN and CLOSED. Bytes go out through send, and text
 * arrives through messageFlow.
 */
package rtc.media

import kotlinx.coroutines.flow.Flow

/** A data channel of a peer connection (app.webrtc.RtcDataChannelWrapper). */
interface DataChannelWrapper {
    enum class State { CONNECTING, OPEN, CLOSED }

    val state: Flow<State>

    fun send(bytes: ByteArray)
    fun messageFlow(): Flow<String>
    fun getMessageCount(): Long
    fun bufferedAmount(): Long
}
