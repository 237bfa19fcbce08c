/*
 * Serializable video codec choice, written as lowercase names, with a simulcast support check.
 */
package janus.model.meeting

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class VideoCodecType {
    @SerialName("vp8")
    VP8,

    @SerialName("vp9")
    VP9,

    @SerialName("h264")
    H264;

    /**
     * True for VP8 and H264 only, so VP9 returns false.
     */
    fun isSimulcastSupported(): Boolean =
        this == VP8 || this == H264
}
