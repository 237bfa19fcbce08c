/*
 * Reads host.videoConfig on each invoke, returning the value current at call time rather than one
 * captured at construction.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.peer.VideoPublisherConfig

// Provides the host's current video config.
private class VideoConfigProvider(private val host: ScreenShareOutManager) : () -> VideoPublisherConfig {

  override fun invoke(): VideoPublisherConfig {
    return host.videoConfig
  }
}
