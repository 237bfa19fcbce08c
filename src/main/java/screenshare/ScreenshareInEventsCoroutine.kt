/*
 * Maps each content status event to a screen share status relative to the logged-in attendee and
 * emits it on the manager's flow.
 */
package screenshare

import attendee.ContentStatus
import app.analytics3.StatsMapper

class ScreenshareInEventsCoroutine(private val manager: ScreenshareInManager) {

    suspend operator fun invoke(event: ContentStatus) {
        manager.screenShareStatus.emit(
            StatsMapper.toStatus(event, manager.signaling.loginInfo?.attendantId)
        )
    }

}
