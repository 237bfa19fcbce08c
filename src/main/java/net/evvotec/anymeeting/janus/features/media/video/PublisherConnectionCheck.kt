/*
 * When incoming video is available and the publisher's peer state is known but not connected,
 * reapplies video state. A missing publisher or state skips the reapply.
 */
package net.evvotec.anymeeting.janus.features.media.video

internal fun checkPublisherConnection(self: VideoOutManager, incomingVideoAvailable: Boolean) {
    if (incomingVideoAvailable) {
        val state = self.publisher.value?.peerState?.value
        if (state == null || state.isConnected()) {
            return
        }
        self.applyVideoState(null)
    }
}
