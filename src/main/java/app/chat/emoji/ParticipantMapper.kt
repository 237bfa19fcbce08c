/*
 * Converts the meeting node's attendee, notification, mute, video, error, content, invitation and
 * join request objects into the app's own models. The class holds no state except a constant set
 * of connected peer states, and each method works only from its arguments. Phone caller names go
 * through resolveDisplayName. When emails are hidden, it blanks the name if the email is blank or
 * equals the name. The notification and mute mappers then replace an empty phone name with a
 * generic caller string.
 */
package app.chat.emoji

import android.util.Size
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import app.media.projection.CaptureSession
import app.meeting.notification.AttendeeNotificationData
import app.meeting.notification.NotificationEventType
import app.meeting2.MuteAction
import app.meeting2.ScreenShareInfo
import app.meeting2.VideoData
import app.model.attendee.Attendee
import app.model.attendee.AttendeeJoinRequest
import app.model.attendee.AttendeeType
import app.model.attendee.InvitedAttendee
import app.model.attendee.ScreenShareType
import app.text2.PlainText
import app.text2.ResourceText
import attendee.Attendant
import attendee.AttendeeNotification
import attendee.Content
import attendee.ContentState
import attendee.ContentType
import attendee.InvitedAttendee as InvitedAttendeeItem
import attendee.MuteState
import errors.MeetingException
import errors.RequestException2
import meeting.errors.MeetingError
import meeting.errors.MeetingErrorWithDetails
import net.evvotec.anymeeting.common.R

class ParticipantMapper {

    private companion object {
        /**
         * These peer states count as connected; RECONNECTED is included, so a peer that came back
         * shows as connected.
         */
        private val activeStates = arrayOf(RtcPeerState.CONNECTED, RtcPeerState.RECONNECTED)
    }

    /**
     * Produces one Attendee per Attendant, in input order. Only phone users have their screen name
     * passed through resolveDisplayName; everyone else keeps it unchanged. Any type other than the
     * exact strings "host" and "presenter" becomes ATTENDEE.
     */
    fun mapParticipants(list: Collection<Attendant>, emailVisible: Boolean): Collection<Attendee> {
        return list.map {
            Attendee(
                it.attendantId,
                it.attendantLoginId,
                it.email,
                if (it.isPhoneUser) resolveDisplayName(it.screenName, it.email, emailVisible) else it.screenName,
                it.imageURL,
                when (it.attendeeType) {
                    "host" -> AttendeeType.HOST
                    "presenter" -> AttendeeType.PRESENTER
                    else -> AttendeeType.ATTENDEE
                },
                it.isCurrentUser,
                it.isFileShare,
                it.hasVideo,
                it.isTalking,
                it.isTrusted,
                it.isExternal,
                it.isSelfMuted,
                it.isBroadcastingVideo,
                it.isVideoMuted,
                it.isPhoneUser,
                it.isMobileAppUser,
                it.isConnected(),
                it.supportsMeetingPrivateChat,
                when (it.screenShareType) {
                    // Two content types count as screen shares and a null type means no share;
                    // every other content type is taken as a file share.
                    ContentType.SCREENSHARE -> ScreenShareType.SECONDARY_SCREEN_SHARE
                    ContentType.SCREENSHARE_PRIMARY -> ScreenShareType.PRIMARY_SCREENSHARE
                    null -> null
                    else -> ScreenShareType.FILESHARE
                }
            )
        }
    }

    /**
     * Returns null for a null notification and, through the early return inside the when, for any
     * type code outside 1 to 5.
     */
    fun mapCallInfo(
        member: AttendeeNotification?, emailVisible: Boolean
    ): AttendeeNotificationData? {
        return member?.let {
            val type = when (member.type) {
                // the node's codes (attendee.MeetingErrorTypes.attendeeEventName); another code gives no notification
                1 -> NotificationEventType.LEFT
                2 -> NotificationEventType.JOINED
                3 -> NotificationEventType.JOIN_REQUEST_DENIED
                4 -> NotificationEventType.CHAT_MESSAGE_SENT
                5 -> NotificationEventType.CHAT_MESSAGE_ERROR
                else -> return null
            }
            val name = resolveDisplayName(member.name, member.email, emailVisible)
            AttendeeNotificationData(
                type,
                when (member.isPhoneUser) {
                    true -> {
                        if (name.isNullOrEmpty()) {
                            ResourceText(R.string.phone_caller_name)
                        } else {
                            PlainText(name)
                        }
                    }

                    else -> PlainText(member.name.orEmpty())
                },
                member.email,
                member.isPhoneUser
            )
        }
    }

    fun mapSpeakerInfo(member: MuteState?, emailVisible: Boolean): MuteAction? {
        return member?.let {
            // The affected attendee's name is resolved against member.email. With no updated
            // attendee, or one without a name, the text is null.
            val updated = member.getUpdatedAttendee()
            // The requester's name is passed on as given, without any email check.
            val request = member.requester.name
            val attendee = if (updated != null && updated.isPhoneUser) {
                val name = resolveDisplayName(updated.name, member.email, emailVisible)
                if (name.isNullOrEmpty()) {
                    ResourceText(R.string.phone_caller_name)
                } else {
                    PlainText(name)
                }
            } else {
                updated?.name?.let { PlainText(it) }
            }
            MuteAction(request, attendee, member.action)
        }
    }

    /**
     * Builds video data without any attendee lookup: the name and avatar are empty strings and the
     * camera facing comes from the caller. A null peer yields null.
     */
    fun toRoomParticipant(
        peer: VideoConnectionInfo?,
        isFrontCameraSelected: Boolean?
    ): VideoData? {
        return peer?.let {
            VideoData(
                peer.attendeeId,
                "",
                "",
                peer.feedId,
                peer.isOutgoing,
                peer.videoSink as? CaptureSession,
                peer.state in activeStates,
                peer.isCameraLoading || peer.state == RtcPeerState.SWITCHING,
                peer.isEnabled,
                peer.state,
                when (peer.width > 0 && peer.height > 0) {
                    // A frame size exists only when both sides are positive; for example, a 0 by
                    // 720 report gives null.
                    true -> Size(peer.width, peer.height)
                    else -> null
                },
                isFrontCameraSelected
            )
        }
    }

    /**
     * Produces one VideoData per peer, in the given order; the null check matters only because
     * mapParticipant also accepts a null peer.
     */
    fun mapParticipantList(
        data: Collection<VideoConnectionInfo>,
        collection: Collection<Attendee>?
    ): Collection<VideoData> {
        val list = mutableListOf<VideoData>()

        data.forEach {
            val participant = mapParticipant(it, collection)
            participant?.let {
                list.add(it)
            }
        }

        return list
    }

    fun mapParticipant(
        peer: VideoConnectionInfo?,
        collection: Collection<Attendee>?
    ): VideoData? {

        return peer?.let {
            // The attendee is found by comparing attendantId with the peer id turned into text, so
            // an id of 42 matches only "42". With no match, or no collection at all, the name and
            // avatar become empty strings.
            val attendee = collection?.find {
                it.attendantId.equals(peer.attendeeId.toString())
            }

            // Unlike toRoomParticipant, this always leaves the camera facing null.
            VideoData(
                peer.attendeeId,
                attendeeName = attendee?.displayName.orEmpty(),
                avatarUrl = attendee?.avatarUrl.orEmpty(),
                videoFeedId = peer.feedId,
                isOutgoing = peer.isOutgoing,
                videoSink = peer.videoSink as? CaptureSession,
                isConnected = peer.state in activeStates,
                isFeedSwitching = peer.isCameraLoading || peer.state == RtcPeerState.SWITCHING,
                isEnabled = peer.isEnabled,
                state = peer.state,
                frameSize = when (peer.width > 0 && peer.height > 0) {
                    true -> Size(peer.width, peer.height)
                    else -> null
                },
                isFrontFacing = null,
            )
        }
    }

    /**
     * The node's meeting error codes (attendee.MeetingErrorTypes.meetingErrorName): 1 full,
     * 2 locked, 3 kicked, 4 completed (the host finished the meeting), 5 user already exists;
     * 6 (unknown) and any other code count as a server error. The details travel on as the message.
     */
    fun toMeetingError(error: MeetingException): MeetingError {
        val type = when (error.errorType) {
            1 -> MeetingError.MeetingErrorType.FULL
            2 -> MeetingError.MeetingErrorType.LOCKED
            3 -> MeetingError.MeetingErrorType.KICKED
            4 -> MeetingError.MeetingErrorType.HOST_FINISHED_MEETING
            5 -> MeetingError.MeetingErrorType.EMAIL_LOGGED_IN
            else -> MeetingError.MeetingErrorType.SERVER_ERROR
        }
        return MeetingError(type, error.details)
    }

    /**
     * A request error keeps its code (errors.ValidationErrorNames), cause and details.
     */
    fun toMeetingErrorWithDetails(error: RequestException2?): MeetingErrorWithDetails? {
        return error?.let { MeetingErrorWithDetails(it.errorType, it.cause, it.details) }
    }

    /**
     * A share counts as started while it is initiating, running or paused; the requester is the
     * attendee who owns the content, null when the list does not hold them.
     */
    fun toScreenShareInfo(content: Content?, attendees: Collection<Attendee>?): ScreenShareInfo {
        // With no content or no attendee list, the owner is null; otherwise the first attendee
        // whose attendantId equals the content's ownerId is used.
        val owner = content?.let { c -> attendees?.firstOrNull { it.attendantId == c.ownerId } }
        return ScreenShareInfo(
            owner?.displayName,
            content != null && content.status != ContentState.STOPPED
        )
    }

    /**
     * The node sends the response status as text; an unknown or missing one reads as invited.
     */
    fun toInvitedAttendees(list: Collection<InvitedAttendeeItem>): Collection<InvitedAttendee> {
        // Status names are matched ignoring case, so "accepted" and "ACCEPTED" both give Accepted.
        // A null name becomes an empty string.
        return list.map { item ->
            InvitedAttendee(
                item.trackingId,
                item.name.orEmpty(),
                item.imageURL,
                InvitedAttendee.Status.values().firstOrNull { it.name.equals(item.responseStatus, true) }
                    ?: InvitedAttendee.Status.Invited
            )
        }
    }

    /**
     * The node's join requests as the host's screens show them; a request without a name keeps
     * a null name.
     */
    fun toJoinRequests(list: Collection<attendee.AttendeeJoinRequest>): Collection<AttendeeJoinRequest> {
        return list.map {
            // Each present name is wrapped as PlainText, which JoinRequestViewHolder later
            // resolves with the row's context.
            AttendeeJoinRequest(it.id, it.email, it.name?.let { name -> PlainText(name) }, it.avatar, it.isTrusted)
        }
    }

    /**
     * With emails visible, the name comes back unchanged, even when it is null. With emails
     * hidden, it returns "" if the email is blank, or if the email is set and the name is
     * identical to it. A name that differs from a non-blank email is kept.
     */
    private fun resolveDisplayName(
        name: String?, email: String?, emailVisible: Boolean
    ): String? {
        return if (!emailVisible && (!email.isNullOrBlank() && name == email || email.isNullOrBlank())) {
            ""
        } else {
            name
        }
    }

    /** The media manager's events that are meeting notices already; other events show none. */
    fun toMeetingNotification(event: Any): app.meeting.notification.MeetingNotification? =
        event as? app.meeting.notification.MeetingNotification
}

