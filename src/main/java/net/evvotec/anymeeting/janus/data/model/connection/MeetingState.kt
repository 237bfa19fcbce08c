/*
 * Lists the lifecycle states a meeting can report, each serialized by kotlinx.serialization under
 * its lowercase wire name.
 */
package net.evvotec.anymeeting.janus.data.model.connection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MeetingState {
    @SerialName("unknown")
    UNKNOWN,
    @SerialName("initializing")
    INITIALIZING,
    @SerialName("running")
    RUNNING,
    @SerialName("ending")
    ENDING,
    @SerialName("error")
    ERROR,
    @SerialName("closed")
    CLOSED;
}
