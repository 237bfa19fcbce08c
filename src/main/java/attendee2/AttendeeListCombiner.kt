/*
 * Prepares attendees for display: it flags the current session's attendee, sets every attendee's
 * screen-share type from the speaker content or the attendee's own screen video flag, then merges
 * in a second attendee set. The attendees are changed in place before the merge, so these flags
 * sit on the same objects the caller passed in.
 */
package attendee2

import attendee.ContentState
import attendee.Attendant
import attendee.Content
import attendee.ContentType
import attendee.ImmutableSet

class AttendeeListCombiner(
    private val manager: AttendeeManager
) {

    suspend operator fun invoke(
        attendees: ImmutableSet<Attendant>,
        attendeeIds: Set<Attendant>,
        speakerState: Content?,
        isScreenShared: Boolean
    ): ImmutableSet<Attendant> {

        // The session id is formatted into a string, so with no current session the search looks
        // for the text "null".
        attendees.list.find { it.attendantId == "${manager.signaling.getCurrentSession()?.attendantId}" }
            ?.also {
                it.markAsCurrentUser()
                it.isSelfMuted = isScreenShared
            }

        for (attendee in attendees.list) {
            attendee.screenShareType = when (attendee.attendantId) {
                // The content owner gets the content type only while its content is not stopped.
                // Everyone else falls back to their own screen video flag.
                speakerState?.ownerId ->
                    if (speakerState!!.status != ContentState.STOPPED) speakerState.type else null

                else -> when {
                    attendee.hasScreenVideo == true -> ContentType.SCREENSHARE
                    else -> null
                }
            }
        }


        return attendees + attendeeIds

    }

}
