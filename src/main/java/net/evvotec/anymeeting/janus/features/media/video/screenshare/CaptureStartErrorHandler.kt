package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.errors.CaptureStartError

// Delegates every capture-start error to handleCaptureStartError.
// The error argument is ignored.
private class CaptureStartErrorHandler(private val host: ScreenShareOutManager) {

  /**
   * The error value is not inspected, so every capture-start error gets the same handling.
   */
  internal suspend fun handle(error: CaptureStartError) {
    host.handleCaptureStartError()
  }
}
