/*
 * Reconfigures the subscriber's room with the stored audio and video send flags and the rescue
 * simulcast config. Null flags are passed to configureRoom as they are.
 */
package app.janus.peer

import app.call.config.VideoSimulcastConfig

internal class UpdateSubscriberConfigAction(
    private val subscriber: PeerConnectionSubscriber,
    private val sendAudio: Boolean?,
    private val sendVideo: Boolean?,
    private val rescueConfig: VideoSimulcastConfig,
) {
    suspend operator fun invoke(){
        subscriber.configureRoom(
            sendAudio,
            sendVideo,
            rescueConfig)
    }
}
