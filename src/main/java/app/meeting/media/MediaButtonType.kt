/*
 * Chooses the layout style that a media button list is drawn in.
 */
package app.meeting.media

/**
 * How a MediaButtonAdapter shows its buttons: LIST as icon-only buttons of the media bar, GRID as
 * icon-and-label buttons of the more-options popup. The ordinal is the adapter's view type.
 */
enum class MediaButtonType {
    /**
     * NONE has ordinal 0, so as a view type it matches neither layout.
     */
    NONE,
    LIST,
    GRID
}
