/*
 * Turns a data channel into a flow that yields the channel itself each time its state becomes
 * OPEN, and yields nothing in any other state.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import net.evvotec.anymeeting.janus.data.datasource.webrtc.IRtcDataChannel

internal object OpenedChannelFilter : (IRtcDataChannel) -> Flow<IRtcDataChannel> {
    /**
     * flatMapLatest switches on every state change, so states CONNECTING, OPEN, CLOSED, OPEN yield
     * the channel twice.
     */
    override fun invoke(channel: IRtcDataChannel): Flow<IRtcDataChannel> =
        channel.state.flatMapLatest { state ->
            if (state == IRtcDataChannel.State.OPEN) flowOf(channel) else emptyFlow()
        }
}
