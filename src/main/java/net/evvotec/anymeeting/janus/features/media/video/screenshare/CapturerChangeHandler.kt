package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.peer.VideoPublisherConfig

// Recreates the capturer state when the config key changed or no capturer
// state exists yet; otherwise keeps the existing one.
private class CapturerChangeHandler(private val host: ScreenShareOutManager) {

  internal suspend fun handle(old: VideoPublisherConfig?, new: VideoPublisherConfig) {
    // A null old config gives a null key, which differs from any non-null new key and forces a
    // fresh capturer.
    if (old?.key() != new.key() || host.capturerStates.value == null) {
      host.capturerStates.value = host.rtcConnectionFactory.createCapturer()
    }
  }
}
