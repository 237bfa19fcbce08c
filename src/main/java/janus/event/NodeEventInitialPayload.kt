/*
 * Describes the initial node event payload read with kotlinx.serialization; every property except
 * phoneInfo has a default, so the input must carry only phoneInfo.
 */
package janus.event

import app.call.media.FeatureList
import app.call.media.PhoneInfo
import app.call.media.Quality
import app.serialization.primitives.BooleanSerializer
import kotlinx.serialization.Serializable
import notes.NotesRecipient

/**
 * Fields absent from the input take the defaults below, for example e2eeMaxUsers becomes
 * Int.MAX_VALUE and meetingReactionsOn becomes true; the Boolean flags are read through
 * BooleanSerializer instead of the built-in Boolean serializer.
 */
@Serializable
class NodeEventInitialPayload(
    val phoneInfo: PhoneInfo,
    val iceServers: Array<IceServer> = emptyArray(),
    val sfuPayload: SfuPayload? = null,
    val gravatarImgURL: String? = null,
    val attendeeLoginUrl: String? = null,
    val featureList: FeatureList? = null,
    val msgflowService: MsgFlowData? = null,
    @Serializable(with = BooleanSerializer::class) val meetingReactionsOn: Boolean = true,
    @Serializable(with = BooleanSerializer::class) val meetingPrivateChatEnabled: Boolean = true,
    val denoiseSettingValue: Quality = Quality.MEDIUM,
    val e2eeMaxUsers: Int = Int.MAX_VALUE,
    @Serializable(with = BooleanSerializer::class) val e2eeAvailable: Boolean = true,
    val notesRecipients: NotesRecipient? = null,
    @Serializable(with = BooleanSerializer::class) val echoDetectionSettingValue: Boolean = false,
    @Serializable(with = BooleanSerializer::class) val autoEchoDetectionSettingValue: Boolean = false,
    @Serializable(with = BooleanSerializer::class) val handRaiseAvailable: Boolean = false
)
