/*
 * Serializable recording flags; both default to false, so missing keys decode as not recording and
 * having no recording.
 */
package app.call.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.settings.RecordingState")
class RecordingState(
    @SerialName("isRecording")
    val isRecording: Boolean = false,
    @SerialName("hasRecording")
    val hasRecording: Boolean = false
)
