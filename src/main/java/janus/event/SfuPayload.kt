package janus.event

import app.serialization.primitives.BooleanSerializer
import janus.model.meeting.VideoCodecType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a payload received from an SFU (Selective Forwarding Unit).
 *
 * @property sfuEnabled Indicates whether the SFU is enabled.
 * @property videoRoomPin The PIN for the video room.
 * @property videocodec The codec used for video communication.
 * @property meetingCryptoKeySalt An optional salt for meeting crypto keys.
 * @property multishare Indicates whether multi-share is supported.
 * @property multisharePrompt Determines if the multi-share prompt should be displayed.
 * @property multishareRecord Indicates whether multi-share records are enabled.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.event.SfuPayload")
public class SfuPayload(
        @Serializable(with = BooleanSerializer::class)
        val sfuEnabled: Boolean,
        val videoRoomPin: String,
        val videocodec: VideoCodecType = VideoCodecType.VP8,
        val meetingCryptoKeySalt: String? = null,
        @Serializable(with = BooleanSerializer::class)
        val multishare: Boolean = false,
        @Serializable(with = BooleanSerializer::class)
        val multisharePrompt: Boolean = false,
        @Serializable(with = BooleanSerializer::class)
        val multishareRecord: Boolean = false,
        @Serializable(with = BooleanSerializer::class)
        val publisherIdSize: Boolean = false
)
