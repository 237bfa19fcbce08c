/*
 * Tracks a local video preview and turns the video out manager's capture info into a session
 * record for display. attach must run first, because it sets the lateinit manager and capture flow
 * that setPreviewEnabled and observeVideoData read. observeVideoData pairs the enabled flag with
 * the latest capture info and hands a record, or null when preview is off, to transformTo with
 * videoState. Device name, mirror flag and renderer are plain state flows that callers set and
 * read directly.
 */
package net.evvotec.anymeeting.janus.features.media.video

import mediaapi.IVideoOutManager
import mediaapi.MediaOptionsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.util.logValues
import net.evvotec.anymeeting.janus.util.transformTo
import capture.CaptureHolder
import session.ActiveSessionRecord
import session.VideoCaptureInfo
import render.VideoRenderer
import component.IComponent

class VideoPreviewManager : MediaOptionsViewModel {

    private lateinit var videoOutManager: IVideoOutManager
    private lateinit var captureInfo: Flow<VideoCaptureInfo?>

    private val videoState = MutableStateFlow<ActiveSessionRecord?>(null)

    private val previewEnabled = MutableStateFlow(false)
    private val deviceName = MutableStateFlow<String?>(null)
    private val mirrored = MutableStateFlow<Boolean?>(null)
    private val renderer = MutableStateFlow<VideoRenderer?>(null)

    override fun attach(components: List<IComponent>) {
        // If no component is an IVideoOutManager, firstOrNull yields null, the cast fails and
        // attach throws.
        videoOutManager = components.firstOrNull { it is IVideoOutManager } as IVideoOutManager
        // Each new holder cancels the previous holder's flow; a null holder emits a single null.
        captureInfo = (components.firstOrNull { it is IVideoOutManager } as IVideoOutManager).captureInfoFlow()
            .flatMapLatest { holder: CaptureHolder? -> holder?.flow() ?: flowOf(null) }
    }

    override fun setRenderer(renderer: VideoRenderer?) {
        this.renderer.value = renderer
    }

    override fun setPreviewEnabled(
        previewEnabled: Boolean,
        availableDeviceName: String
    ) {
        // A repeated call with the same flag returns here, so the current name, mirror flag and
        // renderer are kept.
        if (this.previewEnabled.value == previewEnabled) return
        if (previewEnabled) {
            // On enable, the manager's values win; with none, the name falls back to
            // availableDeviceName and mirroring to true.
            deviceName.value = videoOutManager.deviceName.value ?: availableDeviceName
            mirrored.value = videoOutManager.mirrored.value ?: true
            renderer.value = videoOutManager.filter.value
        } else {
            deviceName.value = null
            // Disabling sets mirroring to false, not null.
            mirrored.value = false
            renderer.value = null
        }
        this.previewEnabled.value = previewEnabled
    }

    /**
     * No check on the preview flag, so these values are overwritten even while preview is off.
     */
    override fun setDeviceInfo(name: String?, mirrored: Boolean?) {
        this.deviceName.value = name
        this.mirrored.value = mirrored
    }

    override fun observeVideoData(scope: CoroutineScope) {
        // Each call launches new collectors in scope, so a second call doubles them.
        previewEnabled.logValues().launchIn(scope)
        deviceName.logValues().launchIn(scope)
        renderer.logValues().launchIn(scope)
        videoState.logValues().launchIn(scope)
        // combine emits only after both flows have emitted once.
        previewEnabled
            .combine(captureInfo) { previewEnabled, captureInfo ->
                if (previewEnabled) captureInfo else null
            }
            .transformTo(videoState) {
                // terminal is false only when capturerState is STARTED; for example, any other
                // state marks the record terminal.
                it?.let { info ->
                    // the seventh constructor parameter keeps its default value
                    ActiveSessionRecord(
                        0L,
                        0L,
                        true,
                        info.track,
                        RtcPeerState.CONNECTED,
                        true,
                        mirror = info.mirror,
                        filter = info.filter,
                        terminal = info.capturerState != CapturerState.STARTED
                    )
                }
            }
            .launchIn(scope)
    }

    override fun renderer(): StateFlow<VideoRenderer?> = renderer
    override fun previewEnabledFlow(): Flow<Boolean> = previewEnabled
    override fun videoState(): Flow<ActiveSessionRecord?> = videoState
    override fun deviceNameFlow(): StateFlow<String?> = deviceName
    override fun mirroredFlow(): StateFlow<Boolean?> = mirrored
}
