/*
 * Renders frames from a CaptureSession into a surface renderer, adding itself as a sink of
 * whichever session bindVideo supplies. The renderer is initialised lazily with the stored EGL
 * context. It is released on window detach or when bound to no session, and the initialised flag
 * makes each of these steps run once. The first frame after each rebind or resetFirstFrame posts
 * the onReady callback to the UI thread. Resolution changes reported by the renderer are forwarded
 * to onResolutionChanged.
 */
package net.evvotec.anymeeting.meeting.ui.features.video.view

import am.webrtc.EglBase
import am.webrtc.RendererCommon
import am.webrtc.VideoFrame
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import app.ui.helpers.unwrappedContext
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import app.media.projection.CaptureSession
import net.evvotec.anymeeting.ui.widgets.SurfaceViewRendererExt
import net.serverdata.newmeeting.R
import render.Releasable
import meeting.video.state.VideoData

class VideoViewImpl : SurfaceViewRendererExt, Releasable {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    private val logger: AppLogger = LoggerFactory.createLogger("VideoViewImpl", "UI")

    var isFirstFrameRendered = false
        private set

    private var frameSink: CaptureSession? = null

    private var onReadyCallback: (() -> Unit)? = null

    private var eglContext: EglBase.Context? = null

    private var initialised = false

    var onResolutionChanged: (() -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val attributesArray = context.obtainStyledAttributes(attrs, R.styleable.VideoView, 0, 0)
        // Styled attribute 1 is an ordinal into ScalingType (default 0), 2 enables fixed size
        // (default true) and 0 sets mirroring (default false).
        val scalingType = RendererCommon.ScalingType.values()[attributesArray.getInt(1, DEFAULT_INDEX)]
        setScalingType(scalingType, scalingType)
        setFixedSizeEnabled(attributesArray.getBoolean(2, true))
        setMirror(attributesArray.getBoolean(DEFAULT_INDEX, false))
        attributesArray.recycle()
    }

    private fun initRenderer() {
        if (!initialised) {
            initialised = true
            // init reads eglContext at this point, so setEglContext only takes effect before the
            // next initialisation.
            init(eglContext, rendererEvents)
            logger.d("Initialised videoView $this")
        }
    }

    override fun release() {
        if (initialised) {
            initialised = false
            super.release()
            logger.d("Released videoView $this")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resubscribes to a previously bound session and re-initialises a renderer that an earlier
        // detach released.
        frameSink?.let {
            it.addSink(this)
            initRenderer()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        frameSink?.removeSink(this)
        val context = unwrappedContext
        val activity = context as? Activity
        // During a configuration change the renderer stays initialised; a context that doesn't
        // unwrap to an Activity always releases.
        if (activity == null || !activity.isChangingConfigurations) {
            release()
        }
    }

    override fun onFirstFrameRendered() {
        super.onFirstFrameRendered()
        isFirstFrameRendered = true
        post { onReadyCallback?.invoke() }
    }

    override fun onFrame(frame: VideoFrame) {
        super.onFrame(frame)
        // The flag makes this fire once per bound session until resetFirstFrame clears it.
        if (!isFirstFrameRendered) {
            onFirstFrameRendered()
        }
    }

    private val rendererEvents = object : RendererCommon.RendererEvents {

        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
            onResolutionChanged?.invoke()
        }

        override fun onFirstFrameRendered() {}
    }

    fun bindVideo(videoData: VideoData?, animate: Boolean) {
        if (videoData?.videoSync == null) release() else initRenderer()
        videoData?.videoSync?.run {
            // Rebinding the same session does nothing, so the first-frame state and onReady aren't
            // reset.
            if (hasSink(this@VideoViewImpl)) return
            frameSink?.removeSink(this@VideoViewImpl)
            frameSink = this
            isFirstFrameRendered = false
            addSink(this@VideoViewImpl)
            setFrameSize(videoData.frameSize)
            if (animate) post { clearImage() }
        }
    }

    fun resetFirstFrame() {
        isFirstFrameRendered = false
    }

    fun setEglContext(eglContext: EglBase.Context?) {
        this.eglContext = eglContext
    }

    fun setOnReady(onReady: (() -> Unit)?) {
        onReadyCallback = onReady
    }
}
