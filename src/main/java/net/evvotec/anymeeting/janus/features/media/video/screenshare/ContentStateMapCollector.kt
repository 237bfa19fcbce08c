package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.attendee.ContentState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

// Maps each peer state to a content state; a null state maps to STOPPED.
internal class ContentStateMapCollector(
  private val downstream: kotlinx.coroutines.flow.FlowCollector<ContentState>
) :
  kotlinx.coroutines.flow.FlowCollector<RtcPeerState?> {

  override suspend fun emit(value: RtcPeerState?) {
    val mapped: ContentState =
      when (value?.ordinal ?: -1) {
        1,
        2 -> ContentState.INITIATING

        3,
        4 -> ContentState.RUNNING

        else -> ContentState.STOPPED
      }
    downstream.emit(mapped)
  }
}
