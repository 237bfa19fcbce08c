/*
 * Captures the device screen through a MediaProjection virtual display that renders into the
 * SurfaceTextureHelper's texture, and passes the frames to a WebRTC CapturerObserver, dropping any
 * that arrive within the frame interval. initialize must run before startCapture. startCapture
 * gets the projection, creates the display, starts listening and launches a loop that, once a
 * second, resends the last frame if nothing has gone out for over a second. stopCapture cancels
 * that loop and tears everything down on the helper's handler thread, while dispose only sets a
 * flag that later calls check.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.webrtc.capture

import am.webrtc.CapturerObserver
import am.webrtc.SurfaceTextureHelper
import am.webrtc.TextureBufferImpl
import am.webrtc.ThreadUtils
import am.webrtc.VideoCapturer
import am.webrtc.VideoFrame
import am.webrtc.VideoSink
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.util.DisplayMetrics
import android.view.Surface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Screen capturer that additionally repeats the last frame every second
// when no frame has been sent for at least a second.
class ScreenCapturerAndroidExt(
    private val mediaProjectionPermissionResultData: Intent,
    private val mediaProjectionCallback: MediaProjection.Callback?
) : VideoCapturer, VideoSink {
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var capturerObserver: CapturerObserver? = null
    /**
     * Wall-clock time of the last frame sent to the observer, real or repeated. It starts at 0, so
     * the first real frame always passes the check in onFrame.
     */
    private var lastFrameTimeMs: Long = 0
    /**
     * Set by startCapture through integer division. For example, a framerate of 30 gives 1000 / 30
     * = 33 ms.
     */
    private var frameIntervalMs: Long = 0
    private var captureWidth = 0
    private var captureHeight = 0
    /**
     * Most recent frame from the helper. It is read by repeatLastFrame on a Dispatchers.Default
     * thread.
     */
    private var lastFrame: VideoFrame? = null

    /**
     * Scope running the repeat loop. stopCapture clears it and cancels it.
     */
    private var captureJob: CoroutineScope? = null

    /**
     * Set only by dispose. It is checked by checkNotDisposed and by the repeat loop condition.
     */
    private var disposed: Boolean = false
    private var mediaProjectionManager: MediaProjectionManager? = null
    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null

    private fun checkNotDisposed() {
        if (disposed) {
            throw RuntimeException("capturer is disposed.")
        }
    }

    @Synchronized
    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper?,
        applicationContext: Context,
        capturerObserver: CapturerObserver?
    ) {
        checkNotDisposed()
        // A null observer, a null helper or a missing projection service each throws
        // RuntimeException. The observer is stored before the helper is checked.
        if (capturerObserver == null) {
            throw RuntimeException("capturerObserver not set.")
        }
        this.capturerObserver = capturerObserver
        if (surfaceTextureHelper == null) {
            throw RuntimeException("surfaceTextureHelper not set.")
        }
        this.surfaceTextureHelper = surfaceTextureHelper
        mediaProjectionManager =
            applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        if (mediaProjectionManager == null) {
            throw RuntimeException("MediaProjectionManager not set.")
        }
    }

    @SuppressLint("WrongConstant")
    @Synchronized
    override fun startCapture(width: Int, height: Int, framerate: Int) {
        checkNotDisposed()

        captureWidth = width
        captureHeight = height
        frameIntervalMs = 1000L / framerate

        // Pairs the caller's permission result with RESULT_OK. The callback is then registered to
        // run on the helper's handler thread.
        mediaProjection =
            mediaProjectionManager?.getMediaProjection(Activity.RESULT_OK, mediaProjectionPermissionResultData)
        mediaProjectionCallback?.let { mediaProjection?.registerCallback(it, surfaceTextureHelper?.handler) }

        createVirtualDisplay()
        // The observer is told capture has started before listening begins, so onFrame is never
        // delivered to an observer that has not started.
        capturerObserver?.onCapturerStarted(true)
        surfaceTextureHelper?.startListening(this)

        val scope = CoroutineScope(Dispatchers.Default)
        captureJob = scope
        // The loop only wakes every 1000 ms. repeatLastFrame decides whether anything is sent.
        scope.launch {
            while (isActive && !disposed) {
                delay(1000L)
                repeatLastFrame()
            }
        }
    }

    @Synchronized
    override fun stopCapture() {
        // The job is cancelled before the disposed check, so the loop still stops if dispose was
        // called first.
        captureJob?.let {
            captureJob = null
            it.cancel()
        }

        checkNotDisposed()
        surfaceTextureHelper?.handler?.run {
            // Runs on the handler thread and blocks until done. Listening stops first, so no
            // onFrame reaches the observer after onCapturerStopped.
            ThreadUtils.invokeAtFrontUninterruptibly(this) {
                surfaceTextureHelper?.stopListening()
                capturerObserver?.onCapturerStopped()
                virtualDisplay?.release()
                virtualDisplay = null
                mediaProjectionCallback?.let { mediaProjection?.unregisterCallback(it) }
                mediaProjection?.stop()
                mediaProjection = null
            }
        }
    }

    @Synchronized
    override fun dispose() {
        // Releases nothing. After this, initialize, startCapture, stopCapture and
        // changeCaptureFormat throw, and the loop ends on its next check.
        disposed = true
    }

    override fun isScreencast(): Boolean {
        return true
    }

    @Synchronized
    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {
        checkNotDisposed()
        captureWidth = width
        captureHeight = height

        // When not capturing, only the new size is stored, and startCapture overwrites it.
        if (virtualDisplay == null) {
            return
        }
        surfaceTextureHelper?.handler?.run {
            ThreadUtils.invokeAtFrontUninterruptibly(this) {
                releaseAndRecreateDisplay()
            }
        }
    }

    override fun onFrame(frame: VideoFrame?) {
        lastFrame = frame
        // With a 33 ms interval, frames arriving 20 ms and 40 ms after a sent frame are handled
        // differently: the first is dropped and the second is sent. Both are stored in lastFrame.
        if ((System.currentTimeMillis() - lastFrameTimeMs) > frameIntervalMs) {
            lastFrameTimeMs = System.currentTimeMillis()
            capturerObserver?.onFrameCaptured(frame)
        }
    }

    private fun releaseAndRecreateDisplay() {
        virtualDisplay?.release()
        createVirtualDisplay()
    }

    private fun createVirtualDisplay() {
        surfaceTextureHelper?.setTextureSize(captureWidth, captureHeight)

        virtualDisplay = mediaProjection?.createVirtualDisplay(
            "WebRTC_ScreenCapture",
            captureWidth,
            captureHeight,
            DisplayMetrics.DENSITY_400,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
            Surface(surfaceTextureHelper?.surfaceTexture),
            null,
            null
        )
    }

    private fun repeatLastFrame() {
        // Repeats only when more than 1000 ms have passed since any frame was sent.
        if (System.currentTimeMillis() - lastFrameTimeMs <= 1000) {
            return
        }
        val originalFrame = lastFrame ?: return

        // Texture buffers are wrapped in a new buffer whose release callback does nothing.
        val dupBuffer = when (originalFrame.buffer) {
            is TextureBufferImpl -> {
                // The copy shares the texture id, matrix and converters of the original. Its empty
                // callback means releasing the copy never runs the original buffer's release
                // callback.
                val textureBuffer = originalFrame.buffer as TextureBufferImpl
                with(textureBuffer) {
                    TextureBufferImpl(
                        width,
                        height,
                        type,
                        textureId,
                        transformMatrix,
                        toI420Handler,
                        yuvConverter,
                        {}
                    )
                }
            }

            else -> originalFrame.buffer
        }

        // A fresh nanoTime timestamp makes the repeat look like a new frame downstream.
        val frameToRepeat = VideoFrame(
            dupBuffer,
            originalFrame.rotation,
            System.nanoTime()
        ).also {
            it.retain()
        }
        // A real frame arriving within frameIntervalMs after this repeat is dropped by onFrame.
        lastFrameTimeMs = System.currentTimeMillis()
        capturerObserver?.onFrameCaptured(frameToRepeat)
        frameToRepeat.release()
    }
}
