/*
 * Wraps a MeetingError as an exception whose message is the error type's name, not the error's own
 * text.
 */
package net.evvotec.anymeeting.meeting.domain.model

import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError

class JoinMeetingException(
    val error: MeetingError
) : Exception(error.type.name) {
    constructor(type: MeetingError.Type, message: String?) : this(MeetingError(type, message))
}
