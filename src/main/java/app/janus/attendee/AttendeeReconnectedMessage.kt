/*
 * Reports that an attendee's socket reconnected by sending an "attendee-socket-reconnected" client
 * event. The caller passes only the email and the audio and video mute flags. The secondary
 * constructor of AttendeeReconnect fills in every other field. toJson then encodes that payload
 * alone with the shared lenient Json configuration.
 */
package app.janus.attendee

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import janus.model.meeting.BroadcastOptions
import attendee.AttendantConnectivity as Connectivity
import janus.model.meeting.DevicePermissions
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class AttendeeReconnectedMessage(
    email: String?,
    audioMuted: Boolean?,
    videoMuted: Boolean?
) : ClientEvent<AttendeeReconnectedMessage.AttendeeReconnect>(
    "attendee-socket-reconnected",
    AttendeeReconnect(email, audioMuted, videoMuted)
) {
    override fun toJson(): String = JsonConfig.lenientJson.encodeToString(data as? AttendeeReconnect)

    @Serializable
    @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.media.MessageAttendeeReconnected.AttendeeReconnect")
    data class AttendeeReconnect(
        @SerialName("email") val email: String,
        @SerialName("isAudioMuted") val isAudioMuted: Boolean,
        @SerialName("isVideoMuted") val isVideoMuted: Boolean,
        @SerialName("isVideoBlinded") val isVideoBlinded: Boolean,
        @SerialName("isAudioDeafed") val isAudioDeafed: Boolean,
        @SerialName("audioPin") val audioPin: String?,
        @SerialName("phoneMemberId") val phoneMemberId: String?,
        @SerialName("switchedToPhone") val switchedToPhone: Boolean,
        @SerialName("devicePermissions") val devicePermissions: DevicePermissions,
        @SerialName("connectivity") val connectivity: Connectivity,
        @SerialName("broadcastOption") val broadcastOption: BroadcastOptions,
    ) {
        // A null email becomes "", and a null mute flag becomes true, so the attendee counts as
        // muted. For example, (null, false, null) gives email "", isAudioMuted false and
        // isVideoMuted true. Blind, deaf and phone flags are always false, pin and member id are
        // null, and the nested objects use their no-argument defaults.
        constructor(
            email: String?, audioMuted: Boolean?, videoMuted: Boolean?
        ) : this(
            email = email ?: "",
            isAudioMuted = audioMuted ?: true,
            isVideoMuted = videoMuted ?: true,
            isVideoBlinded = false,
            isAudioDeafed = false,
            audioPin = null,
            phoneMemberId = null,
            switchedToPhone = false,
            devicePermissions = DevicePermissions(),
            connectivity = Connectivity(),
            broadcastOption = BroadcastOptions()
        )
    }
}
