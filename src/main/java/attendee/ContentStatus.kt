/*
 * Holds a serializable content-status snapshot: ownerID, state and type are required when
 * decoding, and every other field falls back to its default if absent.
 */
package attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * isFilePlay has no SerialName, so its key is its property name.
 */
@Serializable
data class ContentStatus(
    @SerialName("currentPage") val currentPage: Int? = null,
    @SerialName("pageCount") val pageCount: Int? = null,
    @SerialName("ownerID") val ownerID: String,
    @SerialName("requesterID") val requesterID: String? = null,
    @SerialName("state") val state: String,
    @SerialName("type") val type: String,
    @SerialName("paused") val paused: Boolean = false,
    val isFilePlay: Boolean = false,
)
