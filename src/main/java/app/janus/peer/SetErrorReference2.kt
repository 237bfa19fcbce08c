/*
 * Adapts a suspend Throwable handler onto the receiver's setError, passing the error unchanged.
 */
package app.janus.peer

internal class SetErrorReference2 internal constructor(
    private val receiver: PeerConnectionAnnotationIn,
) : suspend (Throwable) -> Unit {
    override suspend fun invoke(p1: Throwable) {
        receiver.setError(p1)
    }
}
