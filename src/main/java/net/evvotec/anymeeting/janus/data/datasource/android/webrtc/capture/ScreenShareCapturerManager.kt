/*
 * Drives screen-share capture into a WebRTC video source. setProjectionRequest stores the request
 * and hands the old and new requests to onConfigChanged, which either stops capture or opens a
 * capturer. An opened capturer is built from the projection intent, fed through a
 * SurfaceTextureHelper, and writes into the source's capturer observer. A state flow tracks
 * STOPPED, PROGRESS and STARTED, and videoCaptureInfo maps it for collectors. Start failures go to
 * an error flow, and a change of projection data goes to a config-change flow; capturer creation
 * and disposal run under the instance lock.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.webrtc.capture

import am.webrtc.EglBase
import am.webrtc.SurfaceTextureHelper
import am.webrtc.VideoSource
import android.content.Context
import d5.screenSize
import d8.FrameBuffer
import d8.MediaProjectionData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import l8.ScreenCapturer
import na.AppLogger
import net.evvotec.anymeeting.janus.data.model.errors.CaptureStartError
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import s9.CaptureRequest
import s9.CaptureResolution
import s9.ProjectionRequest
import s9.VideoCaptureInfo
import s9.VideoSize
import kotlin.math.max

class ScreenShareCapturerManager(
    private val appContext: Context,
    private val eglBase: EglBase.Context,
    val videoSource: VideoSource
) : ScreenCapturer {

    /**
     * Starts as STOPPED; onConfigChanged reopens for unchanged projection data only while the
     * state is STOPPED.
     */
    private val captureState = MutableStateFlow<CapturerState>(CapturerState.STOPPED)
    /**
     * Both shared flows use the default of no replay, so a value emitted while nothing is
     * collecting is dropped.
     */
    private val configChanges = MutableSharedFlow<Unit>()
    val captureErrors = MutableSharedFlow<CaptureStartError>()

    private var projectionRequest: ProjectionRequest? = null

    private var textureHelper: SurfaceTextureHelper? = null
    private var capturer: ScreenCapturerAndroidExt? = null
    val frameBuffer: FrameBuffer = FrameBuffer()

    val videoFrameBuffer: FrameBuffer
        get() = frameBuffer

    /**
     * Example: a 1080x4384 screen has a longer side over 2192, so ratio is 2.0 and the size
     * becomes 540x2192. A null newSize keeps the screen's orientation.
     */
    private fun computeCaptureSize(
        newSize: VideoSize?
    ): VideoSize {
        val screenSize = appContext.screenSize
        var captureWidth = screenSize.x
        var captureHeight = screenSize.y
        // Scale down so that the longer side does not exceed 2192 pixels
        val maxWidth = max(captureWidth, captureHeight)
        if (maxWidth > 2192) {
            val ratio = maxWidth / 2192f
            captureWidth = (captureWidth / ratio).toInt()
            captureHeight = (captureHeight / ratio).toInt()
        }
        val maxSize = VideoSize(captureWidth, captureHeight)
        // Only when the landscape flag of the requested size differs from the screen-derived size
        // is the inverted size returned.
        if (newSize != null && newSize.isLandscape != maxSize.isLandscape) {
            // should invert
            return maxSize.inverted()
        }
        return maxSize
    }

    private fun startCapture(request: ProjectionRequest) {
        synchronized(this) {
            // A request whose data is not MediaProjectionData throws here, and openCapturer's
            // catch handles it.
            val mediaProjectionData = request.data as MediaProjectionData
            val capturer = ScreenCapturerAndroidExt(
                mediaProjectionData.intent,
                MediaProjectionCallback(this)
            )
            AppLogger.log("ScreenShareCapturerManager capturer created", null)

            // The previous helper is disposed before a new one is made; openCapturer's
            // stopCapture(true) relies on this to avoid leaking it.
            textureHelper?.dispose()
            textureHelper = try {
                SurfaceTextureHelper.create(
                    "captureThread",
                    eglBase
                )
            } catch (e: Exception) {
                AppLogger.log("ScreenShareCapturerManager Failed to create texture helper", null)
                null
            }

            if (textureHelper != null) {
                AppLogger.log("ScreenShareCapturerManager TextureHelper created", null)

                capturer.initialize(
                    textureHelper,
                    appContext,
                    videoSource.capturerObserver
                )
                AppLogger.log("ScreenShareCapturerManager capturer init", null)

                val size = computeCaptureSize(null)
                // Uses the same 5 that changeCaptureSize passes.
                capturer.startCapture(size.width, size.height, 5)
                AppLogger.log("ScreenShareCapturerManager capturer started", null)
            } else {
                AppLogger.log("ScreenShareCapturerManager Failed to init texture", null)
            }

            this.capturer = capturer
        }
    }

    private suspend fun openCapturer(request: ProjectionRequest) {
        try {
            // stopCapture(true) leaves the state at PROGRESS, so it stays PROGRESS until this
            // method sets STARTED or STOPPED.
            captureState.value = CapturerState.PROGRESS
            // Passing true disposes the previous capturer but keeps the texture helper and frame
            // buffer. startCapture then disposes the old helper and replaces it.
            stopCapture(true)

            AppLogger.log("ScreenShareCapturerManager Starting capture for $videoSource", null)
            startCapture(request)

            if (capturer != null) {
                captureState.value = CapturerState.STARTED
            } else {
                error("Capture start failed")
            }
        } catch (e: Exception) {
            AppLogger.log("ScreenShareCapturerManager Failed to open camera", e)

            stopCapture(false)
            captureState.value = CapturerState.STOPPED

            captureErrors.emit(CaptureStartError(e))
        }
    }

    private fun stopCapture(keepTexture: Boolean) {
        // With keepTexture true, the method returns while the state is still PROGRESS; only a full
        // stop sets STOPPED.
        captureState.value = CapturerState.PROGRESS
        try {
            synchronized(this) {
                val currentCapturer = capturer
                if (currentCapturer != null) {
                    AppLogger.log("ScreenShareCapturerManager Stopping video capture", null)
                    // The field is cleared before dispose, so an exception from dispose still
                    // leaves no capturer behind.
                    capturer = null
                    currentCapturer.dispose()
                    AppLogger.log("ScreenShareCapturerManager finished waiting for video capture to stop", null)
                }
            }
        } catch (e: Exception) {
            AppLogger.log("ScreenShareCapturerManager Failed to stop camera", e)
        }

        if (!keepTexture) {
            frameBuffer.clear()
            val texture = textureHelper
            if (texture != null) {
                textureHelper = null
                texture.dispose()
                AppLogger.log("ScreenShareCapturerManager textureHelper disposed", null)
            }
            captureState.value = CapturerState.STOPPED
        }
    }

    /**
     * There are three cases. A null request or null data gives a full stop. Equal data (compared
     * with ==) reopens only after a stop, such as a failed start, so repeating a running request
     * does nothing. Different data reopens and then signals configChanges.
     */
    private suspend fun onConfigChanged(
        oldRequest: ProjectionRequest?,
        newRequest: ProjectionRequest?
    ) {
        if (newRequest == null || newRequest.data == null) {
            stopCapture(false)
        } else {
            if (newRequest.data == oldRequest?.data) {
                if (captureState.value == CapturerState.STOPPED) {
                    openCapturer(newRequest)
                }
            } else {
                openCapturer(newRequest)
                configChanges.emit(Unit)
            }
        }
    }

    override fun changeCaptureSize(newSize: VideoSize) {
        val size = computeCaptureSize(newSize)
        // Does nothing while no capturer exists, so a size change before capture starts is not
        // remembered.
        capturer?.changeCaptureFormat(size.width, size.height, 5)
    }

    override suspend fun setProjectionRequest(request: CaptureRequest?) {
        // A request of another CaptureRequest type throws here, before projectionRequest is
        // changed.
        val newRequest = request as ProjectionRequest?
        val oldRequest = projectionRequest
        // Stored before onConfigChanged runs, so state emissions during the open already report
        // the new resolution.
        projectionRequest = newRequest

        onConfigChanged(oldRequest, newRequest)
    }

    override fun videoCaptureInfo(): Flow<VideoCaptureInfo> {
        // Each collector subscribes to captureState and reads the resolution at emission time,
        // using 0 when there is no request or resolution. A resolution change alone emits nothing
        // new, because StateFlow skips equal states.
        return object : Flow<VideoCaptureInfo> {
            override suspend fun collect(collector: FlowCollector<VideoCaptureInfo>) {
                captureState.collect { state ->
                    collector.emit(
                        VideoCaptureInfo(
                            frameBuffer, projectionRequest?.resolution?.width ?: 0,
                            projectionRequest?.resolution?.height ?: 0,
                            state
                        )
                    )
                }
            }
        }
    }

    override fun captureErrors(): Flow<CaptureStartError> {
        return captureErrors
    }

    override fun configChanges(): Flow<Unit> {
        return configChanges
    }

    override fun currentResolution(): CaptureResolution? {
        return projectionRequest?.resolution
    }
}
