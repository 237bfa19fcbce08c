/*
 * Lists the kinds of content an attendee can share.
 */
package app.model.attendee

/** What an attendee is sharing: the primary or a second screen share, or a file. */
enum class ScreenShareType {
    PRIMARY_SCREENSHARE,
    SECONDARY_SCREEN_SHARE,
    FILESHARE
}
