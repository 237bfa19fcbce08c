/*
 * Builds a notification naming the requester only when current content exists and belongs to
 * someone else; otherwise yields null.
 */
package screenshare

import attendee.ContentShortInfo
import attendee.ScreenShareNotification
import kotlinx.coroutines.flow.first

class ScreenshareInStartMapper(private val manager: ScreenshareInManager) {

    suspend fun map(info: ContentShortInfo) =
        manager.contentFlow().first()
            .let { content ->
                if (content != null && !content.isCurrentUser) ScreenShareNotification(info.requesterName, false)
                else null
            }
}
