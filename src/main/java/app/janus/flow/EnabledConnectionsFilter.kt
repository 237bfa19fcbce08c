/*
 * Chooses which subscriber connections to keep from the E2EE state, an enabled flag and the
 * allowed attendee ids.
 */
package app.janus.flow

import app.call.media.E2eeState
import app.janus.peer.ConfigurationSubscriberConnection

class EnabledConnectionsFilter :
    suspend (
    E2eeState,
    Boolean,
    List<ConfigurationSubscriberConnection>,
    Set<Long>
) -> List<ConfigurationSubscriberConnection> {

    override suspend fun invoke(
        config: E2eeState,
        enabled: Boolean,
        all: List<ConfigurationSubscriberConnection>,
        allowed: Set<Long>
    ): List<ConfigurationSubscriberConnection> {

        // If disabled or hasSaltOnly, the result is an empty list; otherwise hasSalt keeps every
        // connection, and without it only allowed attendee ids remain.
        return if (enabled &&
            !config.hasSaltOnly()
        ) {

            if (config.hasSalt()) all
            else all.filter {
                allowed.contains(it.attendeeId)
            }

        } else {

            emptyList()
        }
    }
}
