/*
 * Dismisses the share whenever security settings forbid sharing screen or video; a null settings
 * value is ignored.
 */
package screenshare

import app.call.media.MeetingSecuritySettings

internal class ScreenShareVideoStateCollector(manager: ScreenShareOutManager) {
    private val manager: ScreenShareOutManager = manager
    operator fun invoke(state: MeetingSecuritySettings?) {
        if (state == null) return
        if (!state.canShareScreenOrVideo) {
            manager.dismissEvent()
        }
    }
}
