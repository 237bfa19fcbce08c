/*
 * Turns a state event into an active ScreenShareActivity for remote shares only.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.first
import sharing.ScreenShareActivity
import sharing.ScreenShareStateEvent

internal class ActiveScreenShareMapper(private val manager: ScreenshareInManager) {
    suspend operator fun invoke(item: ScreenShareStateEvent): ScreenShareActivity? {
        return manager.screenShareDataFlow
            .first()?.let {
                // A null or local share yields null; otherwise the event id, flagged true.
                if (it.isLocal) null else ScreenShareActivity(item.id, true)
            }
    }
}
