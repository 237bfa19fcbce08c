package app.webrtc

/** Error types (errors.RoomErrorNames) a peer connection closes with. */
object PeerCloseReason {
    /** PEER_INIT_FAILED */
    const val SIP_CREATION_FAILED = 1

    /** ICE_CONNECT_ERROR */
    const val ICE_CONNECTION_FAILED = 2
}
