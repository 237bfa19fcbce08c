/*
 * Reapplies video state through applyVideoState(null) only when restartCapturer is true.
 */
package net.evvotec.anymeeting.janus.features.media.video

internal fun applyVideoStateIfEnabled(self: VideoOutManager, restartCapturer: Boolean) {
    if (restartCapturer) {
        self.applyVideoState(null)
    }
}
