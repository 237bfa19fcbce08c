/*
 * Peer connection failure tagged with an ErrorType; detail is not stored as a property, only
 * formatted into the message, and no cause is attached.
 */
package net.evvotec.anymeeting.janus.data.model.errors

/**
 * A null detail shows up in the message as the text null.
 */
class RtcPeerException(val type: ErrorType, detail: String? = null) :
    Exception("Peer connection error $type: $detail, cause=null", null) {
    enum class ErrorType {
        PEER_INIT_FAILED,
        ICE_CONNECT_ERROR,
        JOIN_ROOM_FAILED,
        JOIN_AND_CONFIGURE_ROOM_FAILED,
        START_ROOM_FAILED,
        ATTACH_ROOM_FAILED,
        CONFIGURE_ROOM_FAILED,
        SWITCH_ROOM_FAILED,
        SIP_CONNECT_ERROR,
        ATTACH_PLUGIN_FAILED,
        SCREEN_SHARE_PERMISSION_ABORTED,
        SDP_FAILED,
        UNKNOWN
    }
}
