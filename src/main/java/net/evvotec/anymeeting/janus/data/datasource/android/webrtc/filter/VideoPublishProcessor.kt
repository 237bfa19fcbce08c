/*
 * Filters outgoing camera frames before they reach the sink. With settings type NONE, frames pass
 * through untouched. Otherwise each frame is segmented by the portrait worker, run through a
 * background or blur filter, and the result is forwarded. The filter, controller and worker are
 * built and released only inside tasks posted to handler, so start, stop and settings changes take
 * effect in queue order. updateSettings stores new settings and, while capturing, queues a release
 * and a rebuild.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.webrtc.filter

import am.webrtc.VideoFrame
import am.webrtc.VideoProcessor
import am.webrtc.VideoSink

import android.content.Context
import android.os.Handler

import filters.BackgroundFilter
import filters.BlurFilter
import filters.MediaOptionsViewModel

import filtercontrol.FilterController

import segmentation.PortraitNetWorker

import net.evvotec.anymeeting.janus.data.model.settings.FilterType
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

import filtersettings.FilterSettings

internal class VideoPublishProcessor(appContext: Context) : VideoProcessor {

    override fun onCapturerStarted(success: Boolean) {
        capturing = true
        // The worker is created once per processor and kept across starts while skipNextStop
        // holds, so a restart does not rebuild it.
        // The check and assignment are posted so they run on the handler thread, in order with
        // the releases queued by stops.
        handler?.post {
            if (portraitWorker == null) {
                var worker: PortraitNetWorker? = null
                try {
                    worker = PortraitNetWorker(context)
                } catch (err: Throwable) {
                    logger.e("Failed to init PortraitNetWorker", err)
                }
                portraitWorker = worker
            }
            updateFilter()
        }
    }

    override fun onCapturerStopped() {
        capturing = false
        // Three separate posts release the filter, then the controller, then the worker, in that
        // order on the handler thread.
        handler?.post {
            val filter = filter
            if (filter != null) {
                this.filter = null
                filter.release()
            }
        }
        handler?.post {
            val controller = controller
            if (controller != null) {
                this.controller = null
                controller.release()
            }
        }
        // The segmentation worker survives a stop when the next one is to be skipped
        if (!skipNextStop) {
            handler?.post {
                val worker = portraitWorker
                if (worker != null) {
                    portraitWorker = null
                    worker.release()
                }
            }
        }
        // skipNextStop was read on the calling thread above; clearing it here means only one stop
        // keeps the worker.
        skipNextStop = false
    }

    override fun onFrameCaptured(frame: VideoFrame) {
        if (settings.type == FilterType.NONE) {
            sink?.onFrame(frame)
        } else {
            val net = portraitWorker?.segment(frame)
            val processed = filter?.applyTo(frame, net, handler)
            if (processed != null) {
                sink?.onFrame(processed)
                // Only a frame produced by the filter is released here
                if (processed != frame) {
                    processed.release()
                }
            }
        }
    }

    override fun setSink(sink: VideoSink?) {
        this.sink = sink
    }

    private var sink: VideoSink? = null

    private val context = appContext
    /**
     * While null, nothing is posted, so no worker or filter is ever built and filtered types drop
     * every frame.
     */
    var handler: Handler? = null

    private var capturing = false
    private var portraitWorker: PortraitNetWorker? = null

    private var filter: MediaOptionsViewModel? = null
    private var controller: FilterController? = null
    private var settings = FilterSettings(FilterType.NONE, null)
    private var mirrored = false

    private val logger: AppLogger = LoggerFactory.createLogger(
        TAG,
        CALLBACK_CATEGORY
    )

    var skipNextStop = false

    /**
     * Reuses the existing controller and builds a new filter only when the current one's getType()
     * differs from settings. A null filter gives null, which never equals settings, so it is
     * always rebuilt. NONE and other types leave filter null.
     */
    private fun updateFilter() {
        val controller = controller ?: FilterController().also {
            controller = it
        }
        val f = filter
        if (f?.getType() != settings) {
            val newFilter: MediaOptionsViewModel? = when (settings.type) {
                // BACKGROUND and BACKGROUND_CUSTOM both build a BackgroundFilter and differ only
                // through settings.
                FilterType.BACKGROUND -> BackgroundFilter(
                    context = context,
                    settings = settings,
                    mirrored = mirrored,
                    controller = controller
                )
                FilterType.BACKGROUND_CUSTOM -> BackgroundFilter(
                    context = context,
                    settings = settings,
                    mirrored = mirrored,
                    controller = controller
                )
                FilterType.BLUR -> BlurFilter(
                    context = context,
                    controller = controller
                )
                else -> null
            }
            filter = newFilter
        }
    }

    /**
     * The stored value is used by the next BackgroundFilter built; a current BlurFilter is not
     * affected.
     */
    fun setMirrored(mirrored: Boolean) {
        this.mirrored = mirrored
        (filter as? BackgroundFilter)?.setMirrored(mirrored)
    }

    fun updateSettings(settings: FilterSettings) {
        // Equal settings are ignored. When not capturing, the value is only stored and is applied
        // by the next onCapturerStarted.
        if (this.settings != settings) {
            this.settings = settings
            if (capturing) {
                // The release is queued first so that updateFilter then sees a null filter and
                // builds a fresh one for the new settings.
                handler?.post {
                    val filter = filter
                    if (filter != null) {
                        this.filter = null
                        filter.release()
                    }
                }
                handler?.post { updateFilter() }
            }
        }
    }

    private companion object {
        const val TAG = "VideoPublishProcessor"
        const val CALLBACK_CATEGORY = "Outgoing video"
    }
}
