/*
 * Turns each capturer config into a Boolean for the downstream collector, which is true only when
 * the config is present and enabled.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.CapturerConfig

internal class CapturerEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<CapturerConfig?> {
    override suspend fun emit(value: CapturerConfig?) {
        // A missing config counts as disabled
        collector.emit(value != null && value.isEnabled)
    }
}
