package annotation

import app.janus.peer.PeerConnectionAnnotationOut
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

/**
 * Whether the current outgoing annotation connection is connected; AnnotationOutManager sends
 * its start command each time it is.
 */
internal val CurrentAnnotationSelector: (PeerConnectionAnnotationOut) -> Flow<Boolean> =
    { annotation -> annotation.state.map { it == RtcPeerState.CONNECTED } }
