package janus.notes

import meeting.MeetingInfo
import notes.NotesRecipient

/**
 * Returns the notes recipient of [info], or [NotesRecipient.ALL]
 * when there is none.
 */
class ObserveFirebaseInfoSuspend(private val info: MeetingInfo?) {
    /**
     * A null info and info with null notesRecipients both yield ALL.
     */
    operator fun invoke(): NotesRecipient {
        val meetingInfo = info
        if (meetingInfo != null) {
            val recipient = meetingInfo.notesRecipients
            if (recipient != null) {
                return recipient
            }
        }
        return NotesRecipient.ALL
    }
}
