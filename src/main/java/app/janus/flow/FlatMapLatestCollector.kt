package app.janus.flow

import rtc.media.CaptureManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Switches to the capture manager's flow, or to a single null when there is no manager.
class FlatMapLatestCollector : suspend (FlowCollector<Any?>, CaptureManager?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, captureExtra: CaptureManager?) {
        // With no capture manager a one-element null flow is emitted instead, so the collector
        // still gets an explicit null value.
        val flowToEmit: Flow<Any?> = captureExtra?.captureFlow() ?: kotlinx.coroutines.flow.k_2(null)
        collector.emitAll(flowToEmit)
    }
}
