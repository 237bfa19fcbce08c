/*
 * Runs onBandwidthChange inside an inner flow that emits no values, so emitAll applies the update
 * during this call and the collector receives nothing.
 */
package net.evvotec.anymeeting.janus.features.settings

import bandwidth.NetworkBandwidth
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal suspend fun FlowCollector<*>.emitNetworkBandwidthChange(
    manager: MeetingNetworkManager,
    bandwidth: NetworkBandwidth?
) {
    emitAll(
        flow {
            onBandwidthChange(manager, bandwidth)
        }
    )
}
