/*
 * Adapts a WebRTC DataChannel to IRtcDataChannel. It registers itself as the channel's observer on
 * construction and turns state callbacks into a flow that reads the current mapped state on each
 * change. Incoming messages are decoded as UTF-8 text and republished through a replaying shared
 * flow. Once a state change finds the channel CLOSED, the wrapper unregisters itself. A single
 * counter, raised on each send and each received message, is what bufferedAmount reports.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.webrtc

import am.webrtc.DataChannel
import java.nio.ByteBuffer
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.datasource.webrtc.IRtcDataChannel
import net.evvotec.anymeeting.janus.util.createSharedFlow
import net.evvotec.logger.AppLogger

class RtcDataChannelWrapper(private val logger: AppLogger, private val dataChannel: DataChannel) :
    IRtcDataChannel, DataChannel.Observer {

    private val stateChanges = createSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * With replay 1 and DROP_OLDEST, tryEmit always succeeds and new collectors get the latest
     * message, but a slow collector loses older ones.
     */
    private val messages =
    MutableSharedFlow<String>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Emits only when a state callback arrives, each time reading the live state; any exception
     * while reading is reported as CLOSED.
     */
    override val state = stateChanges.map {
        val dataChannelState = runCatching { readState() }.getOrDefault(IRtcDataChannel.State.CLOSED)
        logger.d("dataChannel stateChanged $dataChannelState ${hashCode()}")
        dataChannelState
    }

    init {
        dataChannel.registerObserver(this)
    }

    private fun readState() = when (dataChannel.state()) {
        DataChannel.State.CONNECTING -> IRtcDataChannel.State.CONNECTING
        DataChannel.State.OPEN -> IRtcDataChannel.State.OPEN
        else -> IRtcDataChannel.State.CLOSED
    }

    override fun send(bs: ByteArray?) {
        messageCount++
        dataChannel.send(DataChannel.Buffer(ByteBuffer.wrap(bs), false))
    }

    /**
     * A null buffer or null data is ignored and leaves the counter unchanged; every payload is
     * decoded as UTF-8 whatever its binary flag.
     */
    override fun onMessage(buffer: DataChannel.Buffer?) {
        val data = buffer?.data ?: return
        messageCount++
        val message = Charsets.UTF_8.decode(data).toString()
        messages.tryEmit(message)
    }

    override fun onBufferedAmountChange(previousAmount: Long) = Unit

    override fun onStateChange() {
        // Emitted before unregistering, so collectors still see the transition to CLOSED.
        stateChanges.tryEmit(Unit)
        runCatching {
            if (dataChannel.state() == DataChannel.State.CLOSED) {
                dataChannel.unregisterObserver()
                logger.d("Data channel released")
            }
        }
    }

    override fun incomingMessages() = messages

    private var messageCount = 0L

    override fun bufferedAmount() = messageCount
}
