/*
 * Applies a capture size to the share request from inside a Unit flow collector.
 */
package screenshare

import app.call.config.CaptureSize
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal suspend fun FlowCollector<Unit>.flatMapCapturer(
    it: CaptureSize,
    screenShareOutManager: ScreenShareOutManager
) {
    // The inner flow emits nothing, so emitAll only suspends until the update finishes.
    emitAll(flow {
        updateCapturerStatus(screenShareOutManager, it)
    })
}
