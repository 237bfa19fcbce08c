/*
 * Builds the client event telling peers that this sharer supports annotation. Its payload always
 * reports support with the Android screen share type. toJson encodes that payload with the shared
 * lenient Json settings.
 */
package app.annotation.messages

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class SharerSupportsAnnotationMessage : ClientEvent<SharerSupportsAnnotationMessage.Data>(
    EVENT_NAME,
    Data(),
) {

    override fun toJson(): String {
        val json = JsonConfig.lenientJson
        return json.encodeToString(data as? Data)
    }

    /**
     * The Kotlin field isSupported is written under the key sharerSupportsAnnotation.
     */
    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.annotations.MessageAnnotationsSupported.Data")
    data class Data(
        @SerialName("sharerSupportsAnnotation")
        val isSupported: Boolean,
        val screenShareType: String,
    ) {
        // Both fields are always written, so they carry no serialization defaults.
        constructor() : this(isSupported = true, screenShareType = "screen-android")
    }

    companion object {
        private const val EVENT_NAME = "sa-sharer-supports-annotation"
    }
}
