/*
 * Converts full screen-share info into screen-share data and publishes it to the manager's flow.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import mappers.ScreenShareDataMapper
import sharing.ScreenShareInfo

internal class ScreenShareDataEmitter(private val manager: ScreenshareInManager) {
    suspend operator fun invoke(info: ScreenShareInfo) {
        val screenShareData = ScreenShareDataMapper.fromInfo(
            info,
            manager.socketConnection.getSessionConfig()?.userId,
        )
        manager.screenShareDataFlow.emit(screenShareData)
    }
}
