/*
 * Suspending callback that hands each error to the given publisher's setErrorBridge.
 */
package app.janus.peer

internal class SubscriberSetErrorReference(private val receiver: PeerConnectionPublisher) :
    suspend (Throwable) -> Unit {

    override suspend fun invoke(error: Throwable) {
        receiver.setErrorBridge(error)
    }
}
