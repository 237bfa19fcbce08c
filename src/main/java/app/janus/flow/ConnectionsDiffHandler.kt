/*
 * Hands the connections dropped between two successive lists to the owner's message channel for
 * release.
 */
package app.janus.flow

import app.janus.peer.ConfigurationSubscriberConnection

class ConnectionsDiffHandler(

    private val owner: VideoInManager

) : suspend (
    List<ConfigurationSubscriberConnection>?,
    List<ConfigurationSubscriberConnection>
) -> Unit {

    // Releases every connection that is missing from the current list.
    override suspend fun invoke(
        newer: List<ConfigurationSubscriberConnection>?,
        current: List<ConfigurationSubscriberConnection>
    ) {

        // The first argument is the earlier list; when it is null, nothing is released.
        newer
            ?.filter { !current.contains(it) }
            ?.forEach {

                owner.messageChannel.release(it)
            }
    }
}
