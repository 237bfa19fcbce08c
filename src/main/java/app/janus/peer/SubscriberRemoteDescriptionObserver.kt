/*
 * On each remote-description signal, registers a callback that creates an answer and starts the
 * room with it.
 */
package app.janus.peer

internal class SubscriberRemoteDescriptionObserver internal constructor(
    private val subscriber: PeerConnectionSubscriber,
) : suspend (Boolean) -> Unit {
    /**
     * The Boolean is ignored, so every emission registers another callback.
     */
    override suspend operator fun invoke(remoteDescriptionSet: Boolean) {
        subscriber.logger.d("remoteDescriptionSet")
        subscriber.observeRemoteDescriptionSet(RemoteDescriptionSetCollector(subscriber))
    }

    private class RemoteDescriptionSetCollector internal constructor(
        private val subscriberRef: PeerConnectionSubscriber,
    ) : suspend () -> Unit {
        override suspend operator fun invoke() {
            // The answer must be created first because startRoom takes it.
            val answer = subscriberRef.createAnswer()
            subscriberRef.startRoom(answer)
        }
    }
}
