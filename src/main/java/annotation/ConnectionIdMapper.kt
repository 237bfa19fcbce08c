/*
 * Maps a peer annotation connection to the Long? flow that its getErrorFlow returns.
 */
package annotation

import app.janus.peer.PeerConnectionAnnotationOut
import kotlinx.coroutines.flow.Flow

object ConnectionIdMapper : Function1<PeerConnectionAnnotationOut, Flow<Long?>> {
    override fun invoke(v: PeerConnectionAnnotationOut): Flow<Long?> = v.getErrorFlow()
}
