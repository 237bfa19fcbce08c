package app.calendar

import meeting.errors.MeetingError

/** A failed calendar call, with the meeting error it maps to. */
class CalendarException(val error: MeetingError) : Exception(error.message ?: error.type.name)
