package annotation

import app.call.config.RtcPeerState

/**
 * Keeps only states whose isConnected() is true.
 */
internal val ConnectedSessionPredicate = { state: RtcPeerState -> state.isConnected() }
