/*
 * Adapts a native WebRTC data channel to DataChannelWrapper and registers itself as the channel's
 * observer when it is constructed. Incoming buffers are decoded as UTF-8 and published on a
 * message flow that replays the latest one. Each native state change emits a Unit signal, which
 * the state flow turns into a mapped state when collected. Once the channel reports CLOSED, the
 * observer is unregistered.
 */
package app.webrtc

import am.webrtc.DataChannel
import app.util.createSharedFlow
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import net.evvotec.logger.AppLogger
import rtc.media.DataChannelWrapper

class RtcDataChannelWrapper(private val logger: AppLogger, private val dataChannel: DataChannel) : DataChannelWrapper, DataChannel.Observer {
    /**
     * Counts sent messages and received non-null buffers together in one total.
     */
    private var messageCount = 0L
    private val stateChangeSignal: MutableSharedFlow<Unit> = createSharedFlow(1)
    /**
     * With one replay slot and DROP_OLDEST, tryEmit never suspends or fails; a slow collector can
     * miss messages, but new collectors get the latest one.
     */
    private val messages: MutableSharedFlow<String> =
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Each collector reads the state at the moment a signal arrives, because the signal itself
     * carries nothing.
     */
    override val state: Flow<DataChannelWrapper.State> = MappeddataChannelStateFlow(stateChangeSignal, this)

    init {
        dataChannel.registerObserver(this)
    }

    // Maps the native channel state; any failure is reported as closed.
    private fun mapState(): DataChannelWrapper.State = runCatching {
        // Any native state other than CONNECTING or OPEN becomes CLOSED.
        when (dataChannel.state()) {
            DataChannel.State.CONNECTING -> DataChannelWrapper.State.CONNECTING
            DataChannel.State.OPEN -> DataChannelWrapper.State.OPEN
            else -> DataChannelWrapper.State.CLOSED
        }
    }.getOrNull() ?: DataChannelWrapper.State.CLOSED

    /**
     * The count goes up before the send, even if the send fails; the false flag marks the buffer
     * as non-binary.
     */
    override fun send(bytes: ByteArray) {
        messageCount++
        dataChannel.send(DataChannel.Buffer(ByteBuffer.wrap(bytes), false))
    }

    override fun onBufferedAmountChange(amount: Long) {
    }

    override fun onMessage(buffer: DataChannel.Buffer?) {
        val byteBuffer: ByteBuffer? = buffer?.data
        // A buffer with null data is ignored and not counted; decode consumes the remaining bytes
        // of the buffer.
        if (byteBuffer != null) {
            messageCount++
            val msgStr = StandardCharsets.UTF_8.decode(byteBuffer).toString()
            this.messages.tryEmit(msgStr)
        }
    }

    override fun onStateChange() {
        // Sent before the CLOSED check, so state collectors still see the final transition before
        // the observer is removed.
        stateChangeSignal.tryEmit(Unit)
        runCatching {
            if (dataChannel.state() == DataChannel.State.CLOSED) {
                // After this, later native events no longer reach this wrapper, so no more
                // messages or state signals arrive.
                dataChannel.unregisterObserver()
                logger.d("Data channel released")
            }
        }
    }

    override fun messageFlow(): Flow<String> = messages

    override fun getMessageCount(): Long = messageCount

    override fun bufferedAmount(): Long = dataChannel.bufferedAmount()

    /**
     * Cold flow: each collect starts its own collection of the signal flow, so every collector
     * gets its own mapping.
     */
    private class MappeddataChannelStateFlow(val source: Flow<Unit>, val wrapper: RtcDataChannelWrapper) : Flow<DataChannelWrapper.State> {
        override suspend fun collect(collector: FlowCollector<DataChannelWrapper.State>) {
            val modifiedCollector = MappeddataChannelStateCollector(collector, wrapper)
            source.collect(modifiedCollector)
        }
    }

    private class MappeddataChannelStateCollector(val collector: FlowCollector<DataChannelWrapper.State>, val wrapper: RtcDataChannelWrapper) : FlowCollector<Unit> {

        /**
         * The Unit value is ignored and the current native state is read, so two quick signals may
         * both report the newer state.
         */
        override suspend fun emit(value: Unit) {
            val state = this.wrapper.mapState()
            this.wrapper.logger.d("dataChannel stateChanged $state ${wrapper.hashCode()}")
            collector.emit(state)
        }
    }
}
