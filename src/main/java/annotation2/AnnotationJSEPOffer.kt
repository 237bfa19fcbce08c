/*
 * Holds a JSEP offer exchanged between two attendants, serialized with kotlinx.serialization.
 */
package annotation2

import janus.message.Jsep as JSEP
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.event.annotation.AnnotationJSEPOffer")
data class AnnotationJSEPOffer(
    @SerialName("initiatorAttendantId") val screenPublisherId: Long? = null,
    @SerialName("viewerAttendantId") val screenSubscriberId: Long? = null,
    val exchangeToken: String? = null,
    @SerialName("offer") val jsep: JSEP? = null
)
