/*
 * Counterpart of the active mapper: remote shares yield a ScreenShareActivity flagged false.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.first
import sharing.ScreenShareActivity
import sharing.ScreenShareStateEvent

internal class InactiveScreenShareMapper(private val manager: ScreenshareInManager) {
    suspend operator fun invoke(item: ScreenShareStateEvent): ScreenShareActivity? {
        return manager.screenShareDataFlow
            .first()?.let {
                // No share data, or a local share, gives null.
                if (it.isLocal) null else ScreenShareActivity(item.id, false)
            }
    }
}
