/*
 * Combines a network type source and the bandwidth observer behind the NetworkMonitor interface,
 * exposing their flows as read at construction.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import networkmonitor.NetworkMonitor
import networktype.NetworkTypeSource

class NetworkObserver(
    private val typeSource: NetworkTypeSource,
    private val bandwidthObserver: NetworkBandwidthObserver
) : NetworkMonitor {
    override val networkType = typeSource.getNetworkType()
    override val bandwidth = bandwidthObserver.getBandwidth()

    override suspend fun stop() {
        typeSource.stop()
        bandwidthObserver.stop()
    }

    override suspend fun start() {
        // Both sources start on the main thread, type source first, while stop does not switch
        // dispatcher.
        withContext(Dispatchers.Main) {
            typeSource.start()
            bandwidthObserver.start()
        }
    }
}
