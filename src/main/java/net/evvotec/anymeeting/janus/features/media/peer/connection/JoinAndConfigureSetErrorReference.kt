/*
 * Error callback that hands the throwable to the publisher's setError and returns that call's
 * result unchanged.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class JoinAndConfigureSetErrorReference(
    private val receiver: PeerConnectionPublisher
) : suspend (Throwable) -> Any? {
    override suspend fun invoke(error: Throwable): Any? {
        return receiver.setError(error)
    }
}
