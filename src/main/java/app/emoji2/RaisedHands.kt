/*
 * Serializable list of raised-hand values under a fixed serial name; an absent list decodes as
 * null.
 */
package app.emoji2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.emoji.RaisedHands")
data class RaisedHands(
    val raisedHands: List<Long>? = null
)
