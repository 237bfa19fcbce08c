/*
 * Capture info comes as a Flow, while config changes and wrapped errors come as shared event
 * streams. getCaptureFormat may return null, and updateConfig suspends and accepts a null
 * configuration.
 */
package rtc.media

import app.call.config.BasePublisherConfig
import app.call.config.CaptureSize
import app.call.config.VideoPublisherConfig
import app.call.config.VideoSyncInfo
import errors.WrappedException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * A video source the meeting publishes: the camera (app.screenshare.CameraCaptureSource) or the
 * screen (app.screenshare.ScreenShareCapturerManager).
 */
interface CaptureManager {
    val videoCaptureInfo: Flow<VideoSyncInfo>
    val configChangeFlow: SharedFlow<Unit>
    val errorEvents: SharedFlow<WrappedException>

    fun getCaptureFormat(): VideoPublisherConfig?
    fun changeCaptureSize(newSize: CaptureSize)
    suspend fun updateConfig(config: BasePublisherConfig?)
}
