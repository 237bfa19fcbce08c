/*
 * Turns content info into a notification naming the requester, but only when the first screen
 * share status shows someone else presenting.
 */
package screenshare

import attendee.ContentShortInfo
import attendee.ScreenShareNotification
import kotlinx.coroutines.flow.firstOrNull

class ScreenshareInStateCoroutine(private val manager: ScreenshareInManager) {

    suspend operator fun invoke(event: ContentShortInfo): ScreenShareNotification? {
        // Suspends until the flow emits; a flow that completes empty gives null and suppresses the
        // notification.
        val status = manager.screenShareStatus.firstOrNull()

        return if (status == null || status.isCurrentUser) {
            null
        } else {
            ScreenShareNotification(presenterName = event.requesterName, isCurrentUser = false)
        }
    }
}
