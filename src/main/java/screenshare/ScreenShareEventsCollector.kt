/*
 * Ends an active share when the connection mode switches to NO_VIDEO or DRIVING, first emitting
 * the mode inside a TypedModeException on videoDisableReason.
 */
package screenshare

import app.call.mode.ConnectionMode
import errors.TypedModeException

internal class ScreenShareEventsCollector(manager: ScreenShareOutManager) {
    private val manager: ScreenShareOutManager = manager
    suspend operator fun invoke(reason: ConnectionMode) {
        val notSupportModes: Array<ConnectionMode> = arrayOf<ConnectionMode>(
            ConnectionMode.NO_VIDEO,
            ConnectionMode.DRIVING
        )
        if (notSupportModes.contains(reason)) {
            // No active share means nothing is emitted or dismissed.
            if (manager.activeShare.value == null) {
                return
            }

            manager.videoDisableReason.emit(TypedModeException(2, reason))
            manager.dismissEvent()
        }
    }
}
