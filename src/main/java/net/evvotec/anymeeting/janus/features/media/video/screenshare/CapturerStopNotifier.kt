package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.delay
import net.evvotec.anymeeting.janus.data.model.peer.VideoSize

// Passes the video size to the current capturer right away and again after a
// 2000 ms delay.
private class CapturerStopNotifier(private val host: ScreenShareOutManager, private val capturer: VideoSize?) {

  internal suspend fun run() {
    // The capturer state is read fresh from the host each time, so the delayed call reaches
    // whichever capturer is current after the wait.
    host.capturerStates.value?.onVideoSize(capturer)
    delay(2000)
    host.capturerStates.value?.onVideoSize(capturer)
  }
}
