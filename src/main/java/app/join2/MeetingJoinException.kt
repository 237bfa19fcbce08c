/*
 * Wraps a MeetingError; the exception message is the error type's name, not the error's message
 * text.
 */
package app.join2

import meeting.errors.MeetingError

class MeetingJoinException(val state: MeetingError) : Exception(state.type.name) {

    constructor(type: MeetingError.MeetingErrorType, message: String?): this(MeetingError(type, message))
}
