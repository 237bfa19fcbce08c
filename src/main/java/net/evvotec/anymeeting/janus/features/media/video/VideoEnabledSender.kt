/*
 * Sends a VideoStateMessage with the enabled flag over the manager's signaling channel.
 */
package net.evvotec.anymeeting.janus.features.media.video

import messages.VideoStateMessage

internal fun sendVideoEnabled(self: VideoOutManager, enabled: Boolean) {
    self.signalingChannel.send(VideoStateMessage(enabled, 13))
}
