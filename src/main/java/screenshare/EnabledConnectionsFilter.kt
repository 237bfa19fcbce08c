/*
 * Chooses which subscriber configurations to keep, returning none when disabled or when the state
 * has salt only.
 */
package screenshare

import app.call.media.E2eeState
import app.janus.peer.ConfigurationSubscriberConnection

internal class EnabledConnectionsFilter(
    private val networkState: E2eeState,
    private val enabled: Boolean,
    private val connections: List<ConfigurationSubscriberConnection>,
    private val connectionIds: List<Long>
) {
    operator fun invoke(): List<ConfigurationSubscriberConnection> =
        when {
            !enabled || networkState.hasSaltOnly() -> emptyList()
            else -> connections.filter { it.attendeeId in connectionIds }
        }
}
