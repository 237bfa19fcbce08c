package annotation2

import net.evvotec.anymeeting.janus.data.model.janus.message.JSEP
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AnnotationJSEPAnswer(
    @SerialName("initiatorAttendantId")
    val screenPublisherId: Long,
    @SerialName("viewerAttendantId")
    val screenSubscriberId: Long,
    val penColor: String,
    @SerialName("answer")
    val jsep: JSEP
)
