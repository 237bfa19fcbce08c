package app.ui.model

/** The side tabs of the meeting screen a notification or a button can open. */
enum class MeetingTab {
    CHAT,
    ATTENDEE,
    NOTES
}
