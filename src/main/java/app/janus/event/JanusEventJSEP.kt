package app.janus.event

import net.evvotec.anymeeting.janus.data.model.janus.message.JSEP as Jsep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * data class for JSEP
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventJSEP")
data class JanusEventJSEP(
    val jsep: Jsep? = null
)
