/*
 * Stores one requested subscriber config change and applies it on invoke by passing all three
 * fields, nulls included, to applySubscriberConfig.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.SimulcastConfig

internal class UpdateSubscriberConfigAction(
    private val subscriber: PeerConnectionSubscriber,
    private val unmuted: Boolean?,
    private val videoEnabled: Boolean?,
    private val simulcastConfig: SimulcastConfig?,
) {
    suspend operator fun invoke() = subscriber.applySubscriberConfig(
        unmuted = unmuted,
        videoEnabled = videoEnabled,
        simulcastConfig = simulcastConfig,
    )
}
