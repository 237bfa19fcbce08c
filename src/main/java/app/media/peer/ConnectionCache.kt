package app.media.peer

import app.janus.peer.ConfigurationSubscriberConnection
import app.janus.peer.PeerConnectionSubscriber

internal class ConnectionCache(
    private val factory: RtcConnectionFactory
): ObjectCache<PeerConnectionSubscriber>() {

    /**
     * Reuses a cached subscriber whose configuration equals config, and creates one only if none
     * matches.
     */
    fun getOrCreateConnection(
        config: ConfigurationSubscriberConnection
    ): PeerConnectionSubscriber =
        getOrCreate(
            predicate = { conn ->
                conn.getConfiguration() == config
            },
            factory = {
                factory.createPeerConnection(config)
            }
        )
            .also {
                // The config is written back even on a cache hit, so the stored instance holds
                // this exact object, not just an equal one.
                it.setConfiguration(config)
            }

    /**
     * Removes every cached subscriber whose configuration equals config; nothing happens if none
     * matches.
     */
    fun evictConnection(config: ConfigurationSubscriberConnection) {
        removeIf { conn ->
            conn.getConfiguration() == config
        }
    }

}
