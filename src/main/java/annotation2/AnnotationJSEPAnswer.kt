/*
 * Serializable annotation answer carrying a JSEP answer and pen color; the publisher and
 * subscriber ids go on the wire under attendant-id names.
 */
package annotation2

import janus.message.Jsep as JSEP
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnnotationJSEPAnswer(
    @SerialName("initiatorAttendantId")
    val screenPublisherId: Long,
    @SerialName("viewerAttendantId")
    val screenSubscriberId: Long,
    val penColor: String,
    @SerialName("answer")
    val jsep: JSEP
)
