/*
 * Lists the side panels the meeting screen can switch between.
 */
package app.ui.model

/**
 * The side panels of the meeting pager's backdrop, in their tab order.
 */
enum class MeetingTab {
    ATTENDEE,
    CHAT,
    NOTES
}
