/*
 * Suspending error callback that forwards any throwable to the publisher's setError and returns
 * that call's result.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class CreateOfferSetErrorReference(
    private val receiver: PeerConnectionPublisher
) : suspend (Throwable) -> Any? {
    override suspend fun invoke(error: Throwable): Any? {
        return receiver.setError(error)
    }
}
