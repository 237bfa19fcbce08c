/*
 * Creates a video publisher connection from the manager's factory and settings only when
 * connected; otherwise it returns null without calling the factory.
 */
package screenshare

import app.janus.peer.SipPeerConnection

internal suspend fun createFsPublisherConnection(
    connected: Boolean,
    screenShareOutManager: ScreenShareOutManager
): SipPeerConnection? {
    return if (!connected) null else with(screenShareOutManager) {
        rtcConnectionFactory.createVideoPublisherConnection(
            encoderSettings,
            sendVideoToFs,
            trackStateFlow
        )
    }
}
