/*
 * Acts as a cold flow that converts upstream peer states into content states through
 * ContentStateCollector, emitting once per upstream value.
 */
package screenshare

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import attendee.ContentState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContentStateFlow(
    private val upstream: Flow<RtcPeerState?>,
) : Flow<ContentState> {
    override suspend fun collect(collector: FlowCollector<ContentState>) {
        upstream.collect(ContentStateCollector(collector))
    }
}
