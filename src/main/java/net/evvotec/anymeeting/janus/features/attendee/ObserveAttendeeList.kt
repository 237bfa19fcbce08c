package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee2
import model.AttendeeSetState
import model.ScreenShareInfo
import net.evvotec.anymeeting.janus.data.model.attendee.ContentType

/**
 * The receiver must be non-null. A blank sourceId means no active share, so the result is null.
 */
private val ScreenShareInfo?.contentType: ContentType?
    get() {
        // A null receiver throws here.
        val info = this!!
        return if (!info.sourceId.isBlank()) {
            info.contentType
        } else {
            null
        }
    }

internal fun updateAttendeeList(
    manager: AttendeeManager,
    attendeeSet: AttendeeSetState,
    attendees: Set<Attendee2>,
    screenShareInfo: ScreenShareInfo?,
    isMuted: Boolean,
) = attendeeSet.run {
    // if the local attendee is present, reset it and apply the muted state
    val localAttendeeId = manager.getMeetingContext().localAttendeeId().toString()
    val localAttendee = getAttendees().find { it.id == localAttendeeId }
    localAttendee?.let {
        // Muted is set after reset, so the value from isMuted is the one that remains.
        localAttendee.reset()
        it.setMuted(isMuted)
    }

    // Content types are set on the current members before update() applies the new set.
    getAttendees().forEach {
        val contentType = when {
            // Attendee owns the current screen share; its content type applies unless the source is blank
            it.id == screenShareInfo?.attendeeId -> screenShareInfo.contentType
            // Attendee is flagged as screen share
            it.isScreenShare == true -> ContentType.SCREENSHARE
            // No screen share for the current attendee
            else -> null

        }
        it.setContentType(contentType)
    }
    // Runs last, so attendees added here get no content type in this pass.
    update(attendees)
}
