/*
 * Each new channel state cancels the previous transform, via transformLatest.
 */
package app.janus.peer

import kotlinx.coroutines.flow.transformLatest
import rtc.media.DataChannelWrapper

internal object ChannelStateMapper {
    operator fun invoke(channel: DataChannelWrapper) =
        channel.state.transformLatest(OpenedChannelFlatMapper(channel))
}
