/*
 * Stops screen sharing once a non-null conference state reports that the conference is no longer
 * active; a null state is ignored.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import conference.ConferenceState

internal suspend fun ScreenShareOutManager.onConferenceState(state: ConferenceState?) {
    if (!(state != null && !state.isActive)) return
    stopScreenShare()
}
