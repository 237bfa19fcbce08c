/*
 * Wraps a peer-state flow as a ContentState flow, mapping each value through
 * ContentStateMapCollector.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.attendee.ContentState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

private class ContentStateMapFlow(
  private val upstream: kotlinx.coroutines.flow.Flow<RtcPeerState?>
) :
  kotlinx.coroutines.flow.Flow<ContentState> {

  override suspend fun collect(
    collector: kotlinx.coroutines.flow.FlowCollector<ContentState>
  ) {
    // Upstream is collected again on every collect call, so each collector gets its own pass.
    upstream.collect(ContentStateMapCollector(collector))
  }
}
