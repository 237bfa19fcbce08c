/*
 * Holds a Janus slow-link event decoded from JSON, with the wire keys mapped onto Kotlin field
 * names; construction, including decoding, fails unless the event name is "slowlink".
 */
package app.janus.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException

/**
 * data class for Slow Link
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventSlowLink")
data class JanusEventSlowLink(
    @SerialName("janus")
    val name: String? = null,
    @SerialName("session_id")
    val sessionId: Long? = null,
    val sender: Long? = null,
    val media: String? = null,
    val lost: Int? = 0
) {

    // only "slowlink" events are accepted
    init {
        // A missing "janus" key leaves name at its null default, which also fails this check.
        if (name != "slowlink") {
            throw SerializationException("Failed to parse slowlink")
        }
    }
}
