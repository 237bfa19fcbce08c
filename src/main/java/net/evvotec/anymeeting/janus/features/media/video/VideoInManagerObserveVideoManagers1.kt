/*
 * Enables the grid and active talker video managers according to the video mode, and empties both
 * attendee id lists in no-video and driving modes.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

internal suspend fun VideoInManager.observeVideoManagers1(mode: VideoMode, hasAttendees: Boolean) {
    gridVideoManager.setEnabled(mode == VideoMode.GRID)
    // The active talker manager is also enabled for any mode whose hasVideo() is true once
    // attendees exist.
    activeTalkerVideoManager.setEnabled(mode == VideoMode.ACTIVE_TALKER || (hasAttendees && mode.hasVideo()))
    if (mode == VideoMode.NO_VIDEO || mode == VideoMode.DRIVING) {
        pagerAttendeeIds.value = emptyList()
        gridAttendeeIds.value = emptyList()
    }
}
