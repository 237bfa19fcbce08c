package janus.event

import kotlinx.serialization.Serializable

/** The text sent to (or shown in) the waiting room: "message-to-waiting-room". */
@Serializable
data class JoinMessage(val message: String?)
