/*
 * Turns a ContentInfo flow into a flow of its enabled flags via EnabledMapCollector; a null info
 * emits nothing.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.peer.ContentInfo

private class EnabledMapFlow(private val upstream: kotlinx.coroutines.flow.Flow<ContentInfo?>) :
  kotlinx.coroutines.flow.Flow<Boolean> {

  override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
    upstream.collect(EnabledMapCollector(collector))
  }
}
