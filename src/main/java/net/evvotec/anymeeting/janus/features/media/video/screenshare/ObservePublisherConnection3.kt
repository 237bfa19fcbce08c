/*
 * Suspending callback that sets the manager's publisher connections to null, whatever capturer is
 * passed in.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import capture.Capturer

private class ObservePublisherConnection3(
    private val manager: ScreenShareOutManager
) : suspend (Capturer) -> Unit {

    override suspend operator fun invoke(capturer: Capturer) {
        manager.publisherConnections.value = null
    }
}
