/*
 * Carries who asked for a screen share (null when unknown) and whether sharing started.
 */
package attendee

data class ScreenShareNotification(
    val requesterName: String?,
    val screenShareStarted: Boolean
)
