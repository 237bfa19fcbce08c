/*
 * Forwards any throwable to the publisher connection's `setError`.
 */
package app.janus.peer

class ErrorSetterReference(private val receiver: PeerConnectionPublisher) {
    suspend operator fun invoke(throwable: Throwable) = receiver.setError(throwable)
}
