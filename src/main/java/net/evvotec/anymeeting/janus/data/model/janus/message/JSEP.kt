/*
 * Serializable session description: a type string and its SDP text.
 */
package net.evvotec.anymeeting.janus.data.model.janus.message

import kotlinx.serialization.Serializable

@Serializable
data class JSEP (
    val type: String,
    val sdp: String,
)
