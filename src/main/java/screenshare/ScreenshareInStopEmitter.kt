/*
 * Reads the latest content and re-emits a copy marked STOPPED, or null when no content exists.
 */
package screenshare

import attendee.ContentShortInfo
import attendee.ContentState
import kotlinx.coroutines.flow.first

class ScreenshareInStopEmitter(private val manager: ScreenshareInManager) {

    suspend fun emit(info: ContentShortInfo) =
        manager.contentFlow().emit(manager.contentFlow().first()?.copy(status = ContentState.STOPPED))
}
