/*
 * Lists the kinds of pages the meeting's video pager can show.
 */
package app.ui.model

/**
 * What a page of the meeting's video pager shows.
 */
enum class ScreenKind {
    VIDEOS,
    SCREEN_SHARE_IN,
    SCREEN_SHARE_OUT,
    DRIVING
}
