/*
 * Re-emits the current screen-share data with its state set to RUNNING; the event's fields are not
 * read.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.first
import net.evvotec.anymeeting.janus.data.model.attendee.ContentState
import sharing.ScreenShareStateEvent

internal class ContentStateRunningMapper(private val manager: ScreenshareInManager) {
    suspend operator fun invoke(item: ScreenShareStateEvent) {
        manager.screenShareDataFlow
            .emit(
                manager.screenShareDataFlow
                    .first()
                    ?.copy(state = ContentState.RUNNING)
            )
    }
}
