/*
 * Keeps PeerConnectionSubscriber instances matched by ConnectionId on top of ConnectionPool,
 * building missing ones through RtcConnectionFactory and removing them by config on release.
 */
package net.evvotec.anymeeting.janus.features.media.peer

import config.ConnectionId

import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

class SubscriberConnectionsPool(
    private val connectionFactory: RtcConnectionFactory
) : ConnectionPool<PeerConnectionSubscriber>() {

    fun obtainSubscriber(config: ConnectionId): PeerConnectionSubscriber {
        val subscriber = acquire(
            isPredicate = { it.config == config },
            creator = { connectionFactory.createSubscriberConnection(config) }
        )
        // The requested config is set on whichever subscriber acquire returned.
        subscriber.config = config
        return subscriber
    }

    fun releaseSubscriber(config: ConnectionId) {
        remove { it.config == config }
    }
}
