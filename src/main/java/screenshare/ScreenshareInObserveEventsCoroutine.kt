/*
 * Maps each attendant update to a screen share status relative to the logged-in attendee and emits
 * it on the manager's flow.
 */
package screenshare

import attendee.Attendant
import app.analytics3.StatsMapper

class ScreenshareInObserveEventsCoroutine(private val manager: ScreenshareInManager) {

    suspend operator fun invoke(event: Attendant) {
        manager.screenShareStatus.emit(
            StatsMapper.toStatus(event, manager.signaling.loginInfo?.attendantId)
        )
    }

}
