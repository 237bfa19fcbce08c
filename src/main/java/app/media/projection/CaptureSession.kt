/*
 * Forwards each frame to every sink added, in the order added; adding the same sink twice keeps
 * only one.
 */
package app.media.projection

import am.webrtc.VideoFrame
import am.webrtc.VideoSink
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands the frames of one video (captured or received) to every renderer bound to it.
 */
class CaptureSession : VideoSink {
    /**
     * Iteration works on a snapshot, so a sink may be added or removed while a frame is being
     * delivered without disturbing that delivery.
     */
    private val sinks = CopyOnWriteArraySet<VideoSink>()

    override fun onFrame(frame: VideoFrame) {
        sinks.forEach { it.onFrame(frame) }
    }

    fun addSink(sink: VideoSink) {
        sinks.add(sink)
    }

    fun removeSink(sink: VideoSink) {
        sinks.remove(sink)
    }

    fun hasSink(sink: VideoSink): Boolean = sinks.contains(sink)

    fun reset() {
        sinks.clear()
    }
}
