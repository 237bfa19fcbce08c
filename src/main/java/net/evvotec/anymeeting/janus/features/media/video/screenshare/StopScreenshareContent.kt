/*
 * Re-emits the current screen-share data with contentState set to STOPPED; if the current value is
 * null, null is emitted.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.first
import net.evvotec.anymeeting.janus.data.model.attendee.ContentState

internal suspend fun ScreenshareInManager.stopScreenshareContent() {
    screenShareDataFlow.emit(screenShareDataFlow.first()?.copy(contentState = ContentState.STOPPED))
}
