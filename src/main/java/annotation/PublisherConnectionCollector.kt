/*
 * Swaps publisher connections by disconnecting the current one and then starting the next in the
 * stored scope. A null on either side is skipped.
 */
package annotation

import app.janus.peer.PeerConnectionAnnotationOut

class PublisherConnectionCollector(
    private val target: kotlinx.coroutines.CoroutineScope,
) {
    suspend fun handle(
        current: PeerConnectionAnnotationOut?,
        next: PeerConnectionAnnotationOut?,
    ) {
        current?.disconnect()
        next?.start(target)
    }
}
