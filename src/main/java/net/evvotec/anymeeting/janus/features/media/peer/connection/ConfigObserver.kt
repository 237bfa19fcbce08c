/*
 * Logs each new subscriber connection config and always updates the logger config with it; when an
 * old config exists, it also either switches video or sends a connect command.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

internal class ConfigObserver(
    private val subscriber: PeerConnectionSubscriber,
) {
    suspend operator fun invoke(
        oldValue: ConfigurationSubscriberConnection?,
        newValue: ConfigurationSubscriberConnection,
    ) = with(subscriber) {
        logger.d("config: $newValue")
        oldValue
            ?.also {
                // A connected or SWITCHING peer gets an in-place switch to the new feedId; any
                // other state falls back to sending Connect.
                if (peerState.value.let { state -> state.isConnected || state == RtcPeerState.SWITCHING }) {
                    switchVideo(newValue.feedId)
                } else {
                    sendCommand(ConnectionCommand.Connect)
                }
            }

        updateLoggerConfig(newValue)
    }
}
