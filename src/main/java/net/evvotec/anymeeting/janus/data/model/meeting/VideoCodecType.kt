/*
 * Names the video codecs, serialized in lowercase, and whether each supports simulcast.
 */
package net.evvotec.anymeeting.janus.data.model.meeting

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class VideoCodecType {
    @SerialName("vp8")
    VP8,

    @SerialName("vp9")
    VP9,

    @SerialName("h264")
    H264;

    val isSimulcastSupported: Boolean
        get() = when (this) {
            VP8, H264 -> true
            VP9 -> false
        }
}
