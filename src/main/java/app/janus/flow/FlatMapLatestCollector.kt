package app.janus.flow

import app.call.config.VideoSyncInfo
import rtc.media.CaptureManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

// Switches to the capture manager's flow, or to a single null when there is no manager.
class FlatMapLatestCollector : suspend (FlowCollector<VideoSyncInfo?>, CaptureManager?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<VideoSyncInfo?>, captureExtra: CaptureManager?) {
        // With no capture manager a one-element null flow is emitted instead, so the collector
        // still gets an explicit null value.
        val flowToEmit: Flow<VideoSyncInfo?> = captureExtra?.videoCaptureInfo ?: flowOf(null)
        collector.emitAll(flowToEmit)
    }
}
