/*
 * Turns each (enabled, state) pair into at most one socket send; which event goes out depends on
 * both values, and any state not listed here sends nothing.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import videoevents.SlowlinkEvent
import videoevents.SlowlinkStopEvent
import net.evvotec.anymeeting.janus.data.model.attendee.ContentState
import screenshareevents.ContentInitiatedEvent
import screenshareevents.ScreenShareActiveEvent

// Handles the combined (enabled, ContentState) pair and sends the matching event:
// INITIATING -> ContentInitiatedEvent; RUNNING -> SlowlinkEvent / ScreenShareActiveEvent(true);
// STOPPED -> SlowlinkStopEvent / ScreenShareActiveEvent(false).
private class ContentStateHandler(private val host: ScreenShareOutManager) {

  internal suspend fun handle(enabled: Boolean, state: ContentState) {
    when (state) {
      ContentState.INITIATING -> {
        // When content is disabled, INITIATING sends nothing; only RUNNING and STOPPED have a
        // disabled branch.
        if (enabled) {
          host.socketConnection.send(ContentInitiatedEvent())
        }
      }
      ContentState.RUNNING -> {
        if (enabled) {
          host.socketConnection.send(SlowlinkEvent(8))
        } else {
          // For example, RUNNING with enabled false sends ScreenShareActiveEvent(true), while
          // RUNNING with enabled true sends SlowlinkEvent.
          host.socketConnection.send(ScreenShareActiveEvent(true))
        }
      }
      ContentState.STOPPED -> {
        if (enabled) {
          host.socketConnection.send(SlowlinkStopEvent(10))
        } else {
          host.socketConnection.send(ScreenShareActiveEvent(false))
        }
      }
      else -> {}
    }
  }
}
