/*
 * Flat-map step that feeds a Boolean collector from the capturer config: an active config yields a
 * single false, and otherwise the manager's content state is forwarded as its connected flag.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import config.CapturerConfig

private class ObservePublisherFreeswitchConnectionFlatMap(
    private val manager: ScreenShareOutManager
) : suspend  (FlowCollector<Boolean>, CapturerConfig) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<Boolean>,
        config: CapturerConfig
    ) {
        val flow = if (config.isActive()) {
            flowOf(false)
        } else {
            manager.contentStateFlow.map { it.isConnected() }
        }
        // Suspends while it forwards every value of the chosen flow.
        collector.emitAll(flow)
    }

}
