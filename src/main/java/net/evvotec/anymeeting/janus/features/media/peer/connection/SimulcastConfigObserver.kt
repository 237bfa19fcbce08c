/*
 * Logs each simulcast config value and, only when an old value exists, passes the new config to
 * updateSubscriberConfig.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.SimulcastConfig

internal class SimulcastConfigObserver(
    private val subscriber: PeerConnectionSubscriber,
) {
    suspend operator fun invoke(oldValue: SimulcastConfig?, newValue: SimulcastConfig) =
        with(subscriber) {
            logger.d("simulcastConfig: $newValue")
            oldValue?.let {
                updateSubscriberConfig(
                    simulcastConfig = newValue,
                )
            }
        }
}
