package app.meeting2

/** The meeting's session status as the join flow reads it. */
enum class MeetingStatus {
    INITIAL,
    COMPLETED,
    ARCHIVED
}
