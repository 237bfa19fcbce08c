/*
 * Acts as a WebRTC VideoSink on a TextureView that tracks the VideoData it is bound to and counts
 * incoming frames. setVideoData moves the sink registration from the old video's source to the new
 * one, and release undoes the registration and drops the renderer context. onFrame only counts,
 * and only while a context is set and the view is neither hidden nor muted. Mirroring is done by
 * flipping scaleX.
 */
package net.evvotec.anymeeting.meeting.ui.features.video.view

import am.webrtc.EglBase
import am.webrtc.VideoFrame
import am.webrtc.VideoSink
import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import meeting.video.state.VideoData
import render.Releasable

/**
 * The video tile of the floating and enlarged self views: a TextureView that takes the frames of
 * the bound video's capture session. Frames arrive only while a renderer context is set and the
 * tile is neither hidden nor muted; the count of received frames tells whether anything has been
 * drawn.
 */
class TextureVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), VideoSink, Releasable {

    private var eglContext: EglBase.Context? = null

    var videoData: VideoData? = null
        private set

    var isOutgoing = false
        private set

    var isMirrored = false
        private set

    var isLoading = false
        private set

    var framesRendered = 0L
        private set

    /** True while the view must not show frames. */
    var isHidden = false

    /** True while the video feed is muted. */
    var isMuted = false

    fun initRenderer(context: EglBase.Context) {
        eglContext = context
    }

    /**
     * Detaches from the previous video's session and attaches to the new one. Outgoing video is
     * mirrored when it comes from the front camera.
     */
    fun setVideoData(data: VideoData?, isOutgoing: Boolean) {
        // The old source is detached first, so rebinding never leaves this view attached to two
        // sources. Binding the same data again removes the view and adds it back.
        videoData?.videoSync?.removeSink(this)
        videoData = data
        this.isOutgoing = isOutgoing
        // Incoming video keeps its current mirroring. Outgoing video is mirrored only for a front
        // camera, and null data counts as not front-facing.
        if (isOutgoing) setMirrored(data?.isFrontFacing == true)
        data?.videoSync?.addSink(this)
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setMirrored(mirrored: Boolean) {
        isMirrored = mirrored
        // A scale of -1 flips the view horizontally around its pivot, which is the view's centre
        // by default.
        scaleX = if (mirrored) -1f else 1f
    }

    override fun onFrame(frame: VideoFrame) {
        if (eglContext != null && !isHidden && !isMuted) framesRendered++
    }

    override fun release() {
        videoData?.videoSync?.removeSink(this)
        videoData = null
        // After release, initRenderer must be called again before any frame is counted.
        eglContext = null
    }
}
