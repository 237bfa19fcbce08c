/*
 * Removes from the manager's cache each configuration in connections that is not in
 * existingConnections, using equals for the check. A null connections list removes nothing.
 */
package screenshare

import app.janus.peer.ConfigurationSubscriberConnection

internal class ConnectionsListUpdater(
    private val connections: List<ConfigurationSubscriberConnection>?,
    private val existingConnections: List<ConfigurationSubscriberConnection>,
    private val manager: ScreenshareInManager
) {
    operator fun invoke() {
        connections?.filter { configuration -> configuration !in existingConnections }
            ?.forEach { manager.cache.remove(it) }
    }
}
