/*
 * Carries an error code and reason, both optional, so partial error objects still decode.
 */
package app.janus.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.janus.event.JanusEventError")
class JanusEventError(
    val code: Int? = null,
    val reason: String? = null,
)
