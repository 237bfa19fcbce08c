/*
 * Turns on the grid manager only for GRID mode and sets whether active talker is enabled; NO_VIDEO
 * and DRIVING also empty the visible and active attendee id lists.
 */
package app.janus.flow

import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode

class VideoManagerSwitch(private val manager: VideoInManager) {

    suspend fun invoke(mode: ConnectionMode, hasVideo: Boolean) {
        manager.getGridVideoManager().isEnabled = mode == ConnectionMode.GRID
        val activeTalker = manager.getActiveTalkerVideoManager()
        // Active talker is enabled for ACTIVE_TALKER, or when hasVideo and mode.hasVideo() are
        // both true, so GRID with hasVideo false disables it.
        activeTalker.isEnabled = !(mode != ConnectionMode.ACTIVE_TALKER && (!hasVideo || !mode.hasVideo()))
        if (mode == ConnectionMode.NO_VIDEO || mode == ConnectionMode.DRIVING) {
            manager.getVisibleAttendeeIds().value = emptyList()
            manager.getActiveAttendeeIds().value = emptyList()
        }
    }
}
