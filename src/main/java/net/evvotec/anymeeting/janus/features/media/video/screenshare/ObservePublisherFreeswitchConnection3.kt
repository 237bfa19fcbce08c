/*
 * Maps a boolean to a SIP video connection: true builds one from the manager's video config, its
 * sendVideoToFs config and its capture flow, and false gives null.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSip

private class ObservePublisherFreeswitchConnection3 (
    private val manager: ScreenShareOutManager
): suspend (Boolean)-> PeerConnectionSip? {

    override suspend fun invoke(
        first: Boolean
    ): PeerConnectionSip? {
        // Each call with true builds a fresh connection rather than reusing an earlier one.
        return if(first){
            manager.rtcConnectionFactory.createVideoSipConnection(
                videoConfig = manager.videoConfig,
                config = manager.sendVideoToFs,
                capturerFlow = manager.captureFlow
            )
        }else{
            null
        }
    }
}
