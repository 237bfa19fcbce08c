/*
 * Drives a camera capturer from publisher configs and feeds its frames into a WebRTC VideoSource.
 * updateConfig compares the new config with the previous one and either starts, switches,
 * reformats or stops the camera. start and stop build and release the capturer and its texture
 * helper under one lock. captureState moves from STOPPED to PROGRESS to STARTED and back, and
 * videoCaptureInfo republishes it together with the config size. Failures are turned into
 * WrappedException events.
 */
package app.screenshare

import am.webrtc.Camera2Enumerator
import am.webrtc.CameraVideoCapturer
import am.webrtc.EglBase
import am.webrtc.SurfaceTextureHelper
import am.webrtc.VideoSource
import android.content.Context
import app.call.config.BasePublisherConfig
import app.call.config.CameraCapturerConfig
import app.call.config.CaptureSize
import app.call.config.VideoPublisherConfig
import app.call.config.VideoSyncInfo
import app.media.projection.CaptureSession
import errors.WrappedException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import rtc.media.CaptureManager

/**
 * The camera as a video source: a camera config with a camera id starts that camera at the
 * config's size and frame rate, another id switches to it, no id stops it. Frames go to the
 * video source; the connection hands its track's frames to videoSink for the local preview.
 */
class CameraCaptureSource(
    private val appContext: Context,
    private val eglBaseContext: EglBase.Context,
    val videoSource: VideoSource
) : CaptureManager {

    /**
     * The same sink instance goes into every VideoSyncInfo, so consumers always bind the same
     * preview target.
     */
    val videoSink = CaptureSession()

    private var currentConfig: CameraCapturerConfig? = null
    private var capturer: CameraVideoCapturer? = null
    private var textureHelper: SurfaceTextureHelper? = null
    /**
     * This starts as STOPPED, so the first VideoSyncInfo reports a stopped camera at size 0x0.
     */
    private val captureState = MutableStateFlow(CapturerState.STOPPED)
    /**
     * With no replay and no buffer, an error emitted while nobody collects is dropped.
     */
    private val errorFlow = MutableSharedFlow<WrappedException>()

    /**
     * This emits after every updateConfig call, including a failed one.
     */
    override val configChangeFlow = MutableSharedFlow<Unit>()

    override val errorEvents: SharedFlow<WrappedException>
        get() = errorFlow

    override val videoCaptureInfo: Flow<VideoSyncInfo>
        get() = captureState.map { state ->
            val config = currentConfig?.config
            // A missing config reports 0x0, so a stopped camera gives zero dimensions.
            VideoSyncInfo(videoSink, config?.width ?: 0, config?.height ?: 0, state)
        }

    override fun getCaptureFormat(): VideoPublisherConfig? = currentConfig?.config

    override fun changeCaptureSize(newSize: CaptureSize) {
        // Without a current config there is no frame rate to keep, so the call does nothing.
        val config = currentConfig?.config ?: return
        // Only the running capture changes. currentConfig keeps its old size, so getCaptureFormat
        // still reports that size.
        capturer?.changeCaptureFormat(newSize.width, newSize.height, config.fps)
    }

    override suspend fun updateConfig(config: BasePublisherConfig?) {
        // Only camera configs are accepted. Any other type fails this cast before the try block,
        // so no error event is emitted.
        val newConfig = config as CameraCapturerConfig?
        val oldConfig = currentConfig
        // The new config is stored before the camera work. After a failure it stays stored while
        // the capturer is stopped.
        currentConfig = newConfig
        val cameraId = newConfig?.cameraId
        try {
            // The first matching branch wins. For example, moving from camera "0" at 1280x720 to
            // camera "1" at 640x480 only switches the camera, because the size check is never
            // reached.
            when {
                cameraId == null -> stopCapturer()
                capturer == null -> startCapturer(cameraId, newConfig.config)
                // Passing null means no switch callback, so the outcome of the switch is not
                // reported back here.
                cameraId != oldConfig?.cameraId -> capturer?.switchCamera(null, cameraId)
                newConfig.config != oldConfig.config -> newConfig.config.let {
                    capturer?.changeCaptureFormat(it.width, it.height, it.fps)
                }
            }
        } catch (e: Exception) {
            // Any failure leaves the camera released and the state STOPPED before the error is
            // published.
            stopCapturer()
            errorFlow.emit(WrappedException(e))
        }
        configChangeFlow.emit(Unit)
    }

    private fun startCapturer(cameraId: String, config: VideoPublisherConfig) {
        // PROGRESS is set outside the lock, so observers see the start begin even while a stop
        // holds the lock.
        captureState.value = CapturerState.PROGRESS
        // The lock keeps a start and a stop from interleaving their reads and writes of capturer
        // and textureHelper.
        synchronized(this) {
            val helper = SurfaceTextureHelper.create("CameraCaptureThread", eglBaseContext)
            val camera = Camera2Enumerator(appContext).createCapturer(cameraId, null)
            camera.initialize(helper, appContext, videoSource.capturerObserver)
            camera.startCapture(config.width, config.height, config.fps)
            // The fields are assigned only after startCapture returns, so a capturer that failed
            // to start is never stored.
            textureHelper = helper
            capturer = camera
        }
        captureState.value = CapturerState.STARTED
    }

    private fun stopCapturer() {
        synchronized(this) {
            capturer?.let {
                // The field is cleared before stopping, so a second stop finds nothing and does
                // not dispose the capturer twice.
                capturer = null
                it.stopCapture()
                it.dispose()
            }
            textureHelper?.let {
                textureHelper = null
                it.dispose()
            }
        }
        // STOPPED is set even when there was nothing to stop.
        captureState.value = CapturerState.STOPPED
    }
}
