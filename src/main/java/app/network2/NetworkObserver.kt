/*
 * Starts and stops the network type and bandwidth observers together behind SessionController, and
 * exposes their state flows as the event and status flows. Starting runs on the Main dispatcher
 * while stopping runs on the caller's dispatcher, and the flows stay the same instances across
 * restarts.
 */
package app.network2

import app.call.media.Bandwidth
import app.call.media.NetworkType
import app.meeting.session.SessionController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class NetworkObserver(
  private val networkTypeObserver: NetworkTypeObserver,
  private val bandwidthObserver: BandwidthObserver
) : SessionController {

  private val typeFlow = networkTypeObserver.getTypeFlow()

  private val bandwidthFlow = bandwidthObserver.getBandwidthFlow()

  override suspend fun awaitSessionReady() {
    withContext(Dispatchers.Main) {
      networkTypeObserver.start()
      bandwidthObserver.start()
    }
  }

  override suspend fun stop() {
    networkTypeObserver.stop()
    bandwidthObserver.stop()
  }

  override fun getEventFlow(): Flow<NetworkType> {
    return typeFlow
  }

  override fun getStatusFlow(): Flow<Bandwidth?> {
    return bandwidthFlow
  }

}
