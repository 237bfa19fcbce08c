/*
 * Forwards a video size to the current publisher session, if one exists.
 */
package net.evvotec.anymeeting.janus.features.media.video

import media.VideoSize

private fun VideoOutManager.forwardCapturerSize(size: VideoSize) {
    publisherSession.value?.setSize(size)
}
