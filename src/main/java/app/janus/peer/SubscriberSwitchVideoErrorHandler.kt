/*
 * Forwards a video switch failure to the subscriber's `setErrorWith`.
 */
package app.janus.peer

class SubscriberSwitchVideoErrorHandler(private val subscriber: PeerConnectionSubscriber) {
    suspend operator fun invoke(throwable: Throwable) = subscriber.setErrorWith(throwable)
}
