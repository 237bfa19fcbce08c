/*
 * Emits a single false when the E2EE state has salt; otherwise wraps video stats in
 * ConnectedStateFlow.
 */
package screenshare

import app.call.media.E2eeState
import kotlinx.coroutines.flow.flowOf

class OutManagerFlatMap(private val outManager: ScreenShareOutManager) {

    fun flatMap(e2ee: E2eeState) =
        if (e2ee.hasSalt()) flowOf(false) else ConnectedStateFlow(outManager.videoStatsFlow)
}
