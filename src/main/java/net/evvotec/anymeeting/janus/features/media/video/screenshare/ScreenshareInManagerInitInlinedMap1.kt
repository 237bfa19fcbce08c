/*
 * Adapts any flow into a flow of attendee lists by running a suspending transform on each upstream
 * value, giving one emission per value in order.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import o8.Attendee

/** @see net.evvotec.anymeeting.janus.features.media.video.screenshare.ScreenshareInManager.init */
private class ScreenshareInManagerInitInlinedMap1<T>(
  private val upstream: Flow<T>,
  private val transform: suspend (T) -> List<Attendee>
) : Flow<List<Attendee>> {
  override suspend fun collect(collector: FlowCollector<List<Attendee>>) {
    upstream.collect {
      // Emit suspends until the downstream collector has handled the list.
      collector.emit(transform(it))
    }
  }
}
