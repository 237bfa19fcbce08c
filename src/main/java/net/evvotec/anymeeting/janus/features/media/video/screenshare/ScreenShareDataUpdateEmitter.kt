/*
 * Same as the info emitter, but builds the data from a ScreenShareUpdate before emitting it.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import mappers.ScreenShareDataMapper
import sharing.ScreenShareUpdate

internal class ScreenShareDataUpdateEmitter(private val manager: ScreenshareInManager) {
    suspend operator fun invoke(update: ScreenShareUpdate) {
        val screenShareData = ScreenShareDataMapper.fromUpdate(
            update,
            manager.socketConnection.getSessionConfig()?.userId
        )
        manager.screenShareDataFlow.emit(screenShareData)
    }
}
