/*
 * Maps an incoming annotation peer connection to its stateFlow property, typed as Any.
 */
package annotation

import app.janus.peer.PeerConnectionAnnotationIn

internal val StateValueSelector: (PeerConnectionAnnotationIn) -> Any =
    PeerConnectionAnnotationIn::stateFlow
