package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.peer.ContentInfo

// Emits the enabled flag of each content info, skipping null values.
internal class EnabledMapCollector(
  private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<ContentInfo?> {

  override suspend fun emit(value: ContentInfo?) {
    // Null infos and null enabled flags send nothing downstream, so the output can hold fewer
    // items than the input.
    value?.enabled?.let { downstream.emit(it) }
  }
}
