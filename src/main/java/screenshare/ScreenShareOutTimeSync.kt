/*
 * Dismisses the manager's event whenever the time-sync data's j() differs from the logged-in
 * attendant id; a missing login info compares as null.
 */
package screenshare

import s6.c0_2
import s6.j

class ScreenShareOutTimeSync(
    val manager: ScreenShareOutManager
) {
    suspend operator fun invoke(timeSyncData: c0_2) {
        // attendantId
        if (timeSyncData.j() != manager.messenger.loginInfo?.attendantId) {
            manager.dismissEvent()
        }
    }
}
