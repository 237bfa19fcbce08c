/*
 * Sends a bandwidth report's downlink and then its uplink speed to the network manager.
 */
package app.network

import app.call.media.Bandwidth

internal class BandwidthChangeAction(
    private val manager: MeetingNetworkManager,
    private val bandwidth: Bandwidth?,
) {

    suspend operator fun invoke() {
        // A null report still makes both calls, each with null.
        val downlinkSpeed = bandwidth?.downlink
        manager.updateDownlinkSpeed(downlinkSpeed)
        val uplinkSpeed = bandwidth?.uplink
        manager.onUplinkChanged(uplinkSpeed)
    }
}
