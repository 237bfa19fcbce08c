package net.evvotec.anymeeting.janus.features.media.video.screenshare

// Stops and clears the current capturer state.
private class CapturerResetHandler(private val host: ScreenShareOutManager) {

  internal suspend fun handle(cause: Throwable?) {
    // Stop runs before clearing, so the capturer being dropped is stopped first.
    host.capturerStates.value?.stop(null)
    host.capturerStates.value = null
  }
}
