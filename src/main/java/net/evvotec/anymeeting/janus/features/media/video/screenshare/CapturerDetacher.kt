package net.evvotec.anymeeting.janus.features.media.video.screenshare

import capture.ScreenCapturer

// Stops the previous capturer when it is replaced by the next one.
private class CapturerDetacher {

  /**
   * Only the outgoing capturer is stopped; next is accepted but left untouched.
   */
  internal suspend fun detach(capturer: ScreenCapturer?, next: ScreenCapturer?) {
    capturer?.stop(null)
  }
}
