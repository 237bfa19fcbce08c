/*
 * Rebuilds the manager's share request from its request source when the codec differs between the
 * two publisher states, or when no request is set yet.
 */
package screenshare

import app.call.config.VideoPublisherConfig

internal class CapturerStateUpdater(
    private val previousState: VideoPublisherConfig?,
    private val currentState: VideoPublisherConfig,
    private val manager: ScreenShareOutManager
) {
    operator fun invoke() {
        // A null previous state gives a null codec, so any non-null current codec counts as a
        // change.
        if (previousState?.codec != currentState.codec || manager.shareRequest.value == null)
            manager.shareRequest.value = manager.shareRequestSource.toShareRequest()
    }
}
