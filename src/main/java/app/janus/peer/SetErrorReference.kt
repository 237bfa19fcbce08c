/*
 * Suspending callback that passes each error to the publisher's setErrorBridge.
 */
package app.janus.peer

internal class SetErrorReference(private val receiver: PeerConnectionPublisher) :
    suspend (Throwable) -> Unit {

    override suspend fun invoke(error: Throwable) {
        receiver.setErrorBridge(error)
    }
}
