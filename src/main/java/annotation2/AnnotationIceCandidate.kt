package annotation2

import janus.candidate.IceCandidate
import kotlinx.serialization.Serializable

/**
 * All fields are optional, so a partial message still decodes.
 */
@Serializable
internal data class AnnotationIceCandidate(
    val fromAttendantId: Long? = null,
    val toAttendantId: Long? = null,
    val candidate: IceCandidate? = null
)
