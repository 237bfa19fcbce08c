/*
 * Lists the roles an attendee can hold in a meeting.
 */
package app.model.attendee

/** An attendee's role in the meeting. */
enum class AttendeeType {
    HOST,
    PRESENTER,
    ATTENDEE
}
