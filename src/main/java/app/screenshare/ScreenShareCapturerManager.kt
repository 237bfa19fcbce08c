/*
 * Drives a screen-share capturer from publisher configs. updateConfig stores the new config, and
 * onConfigChanged then stops, retries or restarts capture. A restart sets captureState to
 * PROGRESS, disposes the old capturer, builds a new one on a new SurfaceTextureHelper, and ends in
 * STARTED, or in STOPPED plus an errorEvents emission. videoCaptureInfo turns each captureState
 * value into a VideoSyncInfo with the current config's size and the shared captureSession.
 */
package app.screenshare

import am.webrtc.EglBase
import am.webrtc.SurfaceTextureHelper
import am.webrtc.VideoSource
import android.content.Context
import android.graphics.Point
import app.call.config.BasePublisherConfig
import app.call.config.CaptureSize
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import app.call.config.SourcePublisherConfig
import app.call.config.VideoPublisherConfig
import app.call.config.VideoSyncInfo
import app.media.projection.CaptureSession
import app.media.projection.MediaProjectionData
import app.util.RtcAnalyticsLogger
import errors.WrappedException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import app.flow.ToastUtils
import rtc.media.CaptureManager
import net.evvotec.anymeeting.janus.data.datasource.android.webrtc.capture.ScreenCapturerAndroidExt

class ScreenShareCapturerManager(
    private val appContext: Context,
    private val eglBase: EglBase.Context,
    val videoSource: VideoSource
) : CaptureManager {

    /**
     * Replaced before onConfigChanged runs, so getCaptureFormat and the sync-info collector
     * already see the new config while capture is still switching.
     */
    private var currentConfig: SourcePublisherConfig? = null

    val captureState = MutableStateFlow(CapturerState.STOPPED)

    /**
     * Each read builds a new wrapper over captureState; as a StateFlow it gives a collector the
     * current state first, then each distinct change.
     */
    override val videoCaptureInfo: Flow<VideoSyncInfo>
        get() = VideoCaptureInfoFlow(captureState, this@ScreenShareCapturerManager)

    private var capturer: ScreenCapturerAndroidExt? = null
    private var textureHelper: SurfaceTextureHelper? = null
    override val configChangeFlow = MutableSharedFlow<Unit>()
    private val errorFlow = MutableSharedFlow<WrappedException>()
    val captureSession = CaptureSession()

    override val errorEvents: SharedFlow<WrappedException>
        get() = errorFlow

    override fun getCaptureFormat(): VideoPublisherConfig? {
        return currentConfig?.publisherConfig
    }

    /** @param newSize specifies rotation by swapping w and h */
    private fun computeCaptureSize(newSize: CaptureSize?): CaptureSize {
        val screenSize = ToastUtils.getScreenSize(appContext)
        var w = screenSize.x
        var h = screenSize.y
        // Downscale to 2K
        val max2kDim = 2192.0f
        // The larger side is capped at 2192 and both sides are scaled by the same float ratio. For
        // example, 3040x1440 gives a ratio of about 1.387 and roughly 2192x1038, truncated by
        // toInt.
        val maxDim = maxOf(w, h)
        if (maxDim > max2kDim) {
            val ratio = maxDim / max2kDim
            w = (w / ratio).toInt()
            h = (h / ratio).toInt()
        }
        val result = CaptureSize(w, h)

        // for rotation detection: compares the orientation of the
        // screen size to the orientation of the new size
        if (newSize != null && newSize.isLandscape != result.isLandscape) {
            // capture size was rotated width <> height
            return result.rotated()
        }

        return result
    }

    /** Creates and starts the screen capturer */
    private fun startCapturer(config: SourcePublisherConfig) {
        synchronized(this) {
            val permissionData = config.source as MediaProjectionData
            // The capturer is stored in this.capturer at the end of the block even when the
            // texture helper could not be created and it was never initialized or started.
            val capturer = ScreenCapturerAndroidExt(permissionData.intent, MediaProjectionCallback(this))
            RtcAnalyticsLogger.logError("ScreenShareCapturerManager capturer created", null)
            // startCapturing keeps the old helper through stopCapturer(true), so it is disposed
            // here before a new one is created.
            textureHelper?.dispose()
            textureHelper = try {
                SurfaceTextureHelper.create("captureThread", eglBase)
            } catch (e: Exception) {
                RtcAnalyticsLogger.logError("ScreenShareCapturerManager Failed to create texture helper", null)
                null
            }
            textureHelper?.let { helper ->
                RtcAnalyticsLogger.logError("ScreenShareCapturerManager TextureHelper created", null)
                capturer.initialize(
                    helper,
                    appContext,
                    videoSource.capturerObserver,
                )
                RtcAnalyticsLogger.logError("ScreenShareCapturerManager capturer init", null)
                val size = computeCaptureSize(null)
                capturer.startCapture(size.width, size.height, 5)
                RtcAnalyticsLogger.logError("ScreenShareCapturerManager capturer started", null)
            } ?: RtcAnalyticsLogger.logError("ScreenShareCapturerManager Failed to init texture", null)
            this.capturer = capturer
        }
    }

    private suspend fun onConfigChanged(oldConfig: SourcePublisherConfig?, newConfig: SourcePublisherConfig?) {
        // A missing config or source needs a full stop: the texture helper is released,
        // captureSession is reset and the state ends at STOPPED.
        if (newConfig == null || newConfig.source == null) {
            stopCapturer(false)
        }
        else if (newConfig.source == oldConfig?.source) {
            if (captureState.value == CapturerState.STOPPED) {
                // failed, try again
                startCapturing(newConfig)
            }
        }
        else {
            startCapturing(newConfig)
            // Emitted after startCapturing returns, which happens even when the start failed,
            // because startCapturing catches its own exceptions.
            configChangeFlow.emit(Unit)
        }
    }

    private suspend fun startCapturing(config: SourcePublisherConfig) {
        try {
            captureState.value = CapturerState.PROGRESS

            // Passing true leaves the state at PROGRESS, since stopCapturer only sets STOPPED when
            // it also drops the texture helper.
            stopCapturer(true)
            RtcAnalyticsLogger.logError("ScreenShareCapturerManager Starting capture for $videoSource", null)
            startCapturer(config)
            // A null capturer here sends control to the catch block, which reports the failure.
            capturer ?: throw IllegalStateException("Capture start failed")
            captureState.value = CapturerState.STARTED
        } catch (e: Exception) {
            RtcAnalyticsLogger.logError("ScreenShareCapturerManager Failed to open camera", e)
            // The full stop disposes the texture helper and resets captureSession before the error
            // is published.
            stopCapturer(false)
            captureState.value = CapturerState.STOPPED
            errorFlow.emit(WrappedException(e))
        }
    }

    private fun stopCapturer(keepTextureHelper: Boolean) {
        captureState.value = CapturerState.PROGRESS
        try {
            synchronized(this) {
                capturer?.let {
                    RtcAnalyticsLogger.logError("ScreenShareCapturerManager Stopping video capture", null)
                    // The field is cleared before dispose, under the monitor, so changeCaptureSize
                    // and later stops no longer reach a capturer being torn down.
                    capturer = null
                    it.dispose()
                    RtcAnalyticsLogger.logError("ScreenShareCapturerManager finished waiting for video capture to stop", null)
                }
            }
        } catch (e: Exception) {
            RtcAnalyticsLogger.logError("ScreenShareCapturerManager Failed to stop camera", e)
        }
        // With true, the texture helper and captureSession stay, and the caller sets the final
        // state.
        if (!keepTextureHelper) {
            captureSession.reset()
            textureHelper?.let {
                textureHelper = null
                it.dispose()
                RtcAnalyticsLogger.logError("ScreenShareCapturerManager textureHelper disposed", null)
            }
            captureState.value = CapturerState.STOPPED
        }
    }

    override fun changeCaptureSize(newSize: CaptureSize) {
        val size = computeCaptureSize(newSize)
        // Does nothing when no capturer exists. The size is recomputed from the screen, so only
        // newSize's orientation matters.
        capturer?.changeCaptureFormat(size.width, size.height, 5)
    }

    override suspend fun updateConfig(config: BasePublisherConfig?) {
        // A null config passes the cast and leads to a full stop; any other BasePublisherConfig
        // type throws ClassCastException.
        val srcConfig = config as SourcePublisherConfig?
        val oldConfig = currentConfig
        currentConfig = srcConfig
        onConfigChanged(oldConfig, srcConfig)
    }

    class VideoCaptureInfoFlow(
        private val source: Flow<CapturerState>,
        private val owner: ScreenShareCapturerManager
    ) : Flow<VideoSyncInfo> {
        class VideoCaptureInfoCollector(
            private val collector: FlowCollector<VideoSyncInfo>,
            private val owner: ScreenShareCapturerManager
        ) : FlowCollector<CapturerState> {
            /**
             * Reads owner.currentConfig at emit time, so width and height are 0 while no config is
             * set.
             */
            override suspend fun emit(value: CapturerState) {
                // Emit the current sync info
                val config = owner.currentConfig?.publisherConfig
                collector.emit(
                    VideoSyncInfo(
                        owner.captureSession,
                        config?.width ?: 0, config?.height ?: 0, value
                    )
                )
            }
        }

        override suspend fun collect(collector: FlowCollector<VideoSyncInfo>) {
            source.collect(VideoCaptureInfoCollector(collector, owner))
        }
    }
}
