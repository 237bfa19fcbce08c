/*
 * Reacts to subscriber configuration changes. It switches the feed on a live connection or queues
 * a reconnect otherwise, and it always refreshes the logging context.
 */
package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

class SubscriberConfigObserver(private val subscriber: PeerConnectionSubscriber) {
    suspend operator fun invoke(old: ConfigurationSubscriberConnection?, new: ConfigurationSubscriberConnection) {
        subscriber.logger.d("config: $new")
        // A null `old` marks the first configuration, which only sets the log context.
        if (old != null) {
            val state = subscriber.stateFlow.value
            // A switch already in progress counts as live, so the new feed is switched instead of
            // reconnecting.
            if (state.isConnected || state == RtcPeerState.SWITCHING) {
                subscriber.switchVideo(new.feedId)
            }
            else{
                subscriber.sendCommand(PeerCommandInternals.Reconnect)
            }
        }
        subscriber.applyLogContext(new)
    }
}
