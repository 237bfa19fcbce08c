/*
 * Maps each content-sharing state change and its enabled flag to at most one message sent through
 * the manager's messenger; any state not matched below sends nothing.
 */
package screenshare

import app.annotation.messages.MeetingAdminMessage
import app.annotation.messages.MeetingStateMessage
import attendee.ContentState
import screenshare2.ScreenVideoStateRequest
import screenshare2.ToggleContentInitRequest

internal class ScreenShareContentStateCollector(manager: ScreenShareOutManager) {
    private val manager: ScreenShareOutManager = manager
    /**
     * INITIATING sends only when enabled, while RUNNING and STOPPED send a message for either flag
     * value, their disabled branches sending ScreenVideoStateRequest with true and false
     * respectively.
     */
    operator fun invoke(enabled: Boolean, state: ContentState) {
        when (state) {
            ContentState.INITIATING -> if (enabled) {
                manager.messenger.dispatchMessage(ToggleContentInitRequest())
            }

            ContentState.RUNNING -> if (enabled) {
                manager.messenger.dispatchMessage(MeetingAdminMessage(8))
            } else {
                manager.messenger.dispatchMessage(ScreenVideoStateRequest(true))
            }

            ContentState.STOPPED -> if (enabled) {
                manager.messenger.dispatchMessage(MeetingStateMessage(10))
            } else {
                manager.messenger.dispatchMessage(ScreenVideoStateRequest(false))
            }

            else -> {
            }
        }
    }
}
