package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class StateObservers(private val subscriber: PeerConnectionSubscriber) {

    // Only a set remote description (true) is handled.
    suspend fun handleRemoteDescriptionSet(enabled: Boolean) {
        // A false value, meaning the description was not set, does nothing.
        if (enabled) {
            StateObserverLambda(subscriber).run()
        }
    }
}
