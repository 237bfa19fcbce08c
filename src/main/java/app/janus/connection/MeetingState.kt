/*
 * The states a meeting connection can report. Each constant is encoded as the lowercase string in
 * its SerialName, not as its Kotlin name.
 */
package app.janus.connection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This class-level SerialName only names the serial descriptor; it does not change how the values
 * are encoded.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.connection.MeetingState")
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
