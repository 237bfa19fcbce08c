/*
 * Pushes simulcast config changes to the subscriber, skipping the initial value.
 */
package app.janus.peer

import app.call.config.VideoSimulcastConfig

class SubscriberSimulcastConfigObserver(private val subscriber: PeerConnectionSubscriber) {
    suspend operator fun invoke(old: VideoSimulcastConfig?, new: VideoSimulcastConfig) {
        subscriber.logger.d("simulcastConfig: $new")
        // The initial value, with a null `old`, is only logged.
        if (old != null) {
            subscriber.updateSubscriberConfig(simulcastConfig = new)
        }
    }
}
