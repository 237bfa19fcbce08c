/*
 * Passes a bandwidth estimate's value to the manager; a null estimate passes null.
 */
package net.evvotec.anymeeting.janus.features.settings

import bandwidth.NetworkBandwidth

internal fun onBandwidthChange(
    manager: MeetingNetworkManager,
    estimate: NetworkBandwidth?
) {
    manager.setBandwidthEstimate(estimate?.bandwidth())
}
