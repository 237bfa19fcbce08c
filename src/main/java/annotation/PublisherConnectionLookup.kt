/*
 * Creates a drawing connection for a connection id through the owner's repository and color. A
 * null id returns null without calling the repository.
 */
package annotation

import app.janus.peer.PeerConnectionAnnotationOut

class PublisherConnectionLookup(
    private val owner: AnnotationOutManager,
) {
    suspend fun lookup(connectionId: Long?): PeerConnectionAnnotationOut? {
        return connectionId?.let { value ->
            owner.repository.createDrawingConnection(
                owner.color,
                value,
            )
        }
    }
}
