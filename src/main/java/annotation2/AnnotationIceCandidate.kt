/*
 * Serializable message carrying one ICE candidate between two attendants; every field defaults to
 * null.
 */
package annotation2

import app.janus.data.Candidate
import kotlinx.serialization.Serializable

@Serializable
data class AnnotationIceCandidate(
    val fromAttendantId: Long? = null,
    val toAttendantId: Long? = null,
    val candidate: Candidate? = null
)
