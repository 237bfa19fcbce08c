/*
 * Incoming chat message decoded by kotlinx.serialization, where every field has a default, so
 * absent JSON keys decode to null or false.
 */
package chat

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Property-level SerialName maps the JSON keys id, imageURL, name and notification onto these
 * Kotlin names.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.chat.ChatMessage")
data class ChatMessage(
    val email: String? = null,
    @SerialName("id")
    val attendantId: Long? = null,
    @SerialName("imageURL")
    val imageUrl: String? = null,
    val message: String? = null,
    @SerialName("name")
    val attendantName: String? = null,
    val time: Long? = null,
    @SerialName("notification")
    val isNotification: Boolean? = false,
    val senderSupportsPrivateMeetingChat: Boolean? = false,
    val respondId: Long? = null,
    val respondantName: String? = null
) {
    companion object
    /**
     * Declared outside the constructor, so data-class equals, hashCode, copy and toString ignore
     * it; it starts false.
     */
    var isUserMessage: Boolean = false
}
