/*
 * Forwards the capture manager's Unit flow; a null manager gives an empty flow that completes at
 * once.
 */
package screenshare

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import rtc.media.CaptureManager

internal suspend fun FlowCollector<Unit>.switchCapturerFlow(it: CaptureManager?) {
    emitAll(it?.flow ?: emptyFlow<Unit>())
}
