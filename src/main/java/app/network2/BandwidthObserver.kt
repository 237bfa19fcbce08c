/*
 * Publishes the active network's downstream and upstream link bandwidth estimates, in kbps, to a
 * state flow that starts at null. start registers for default-network and internet-network changes
 * and publishes the current values at once. Each later capability change is debounced for one
 * second and published only if its network is still the active one. stop unregisters and cancels
 * any pending publish, and the registered flag means repeated start or stop calls register or
 * unregister only once.
 */
package app.network2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.call.media.Bandwidth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.evvotec.logger.LoggerFactory

class BandwidthObserver(private val connectivityManager: ConnectivityManager) :
  ConnectivityManager.NetworkCallback() {
  private var job: Job? = null
  private val logger = LoggerFactory.createLogger(
    source = "NetworkBandwidthObserver",
    category = "Network connection"
  )
  private val request: NetworkRequest = NetworkRequest.Builder()
    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    .build()
  private val scope = CoroutineScope(Dispatchers.Default)

  private val bandwidthFlow = MutableStateFlow<Bandwidth?>(null)

  private var registered = false

  /**
   * Forwards capability changes into this class's own handler, so both registrations share one
   * debounce job.
   */
  private val defaultNetworkCallback = object : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
      this@BandwidthObserver.onCapabilitiesChanged(network, networkCapabilities)
    }
  }

  fun getBandwidthFlow(): MutableStateFlow<Bandwidth?> = bandwidthFlow

  fun publishBandwidth(dnbandwidth: Int, upbandwidth: Int) {
    logger.d("Network caps changed dn:$dnbandwidth, up:$upbandwidth")
    // Bandwidth takes upstream first, so publishBandwidth(20000, 5000) yields Bandwidth(5000,
    // 20000).
    bandwidthFlow.value = Bandwidth(upbandwidth, dnbandwidth)
  }

  fun start(): Result<Unit> = runCatching<Unit> {
    if (!registered) {
      registered = true
      // Registered twice, once through a forwarding callback, so it hears both default-network
      // and any-internet-network changes.
      connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback)
      connectivityManager.registerNetworkCallback(request, this)
      logger.d("started")
    }

    // publish current bandwidth on start
    connectivityManager.activeNetwork?.let { active ->
      val netCaps = connectivityManager.getNetworkCapabilities(active)
      // If capabilities are missing, 0 is published for both directions.
      publishBandwidth(
        netCaps?.linkDownstreamBandwidthKbps ?: 0,
        netCaps?.linkUpstreamBandwidthKbps ?: 0
      )
    }
  }.onFailure { logger.w("start fail", it) }

  fun stop() = runCatching {
    if (registered) {
      registered = false
      // Unregisters both callbacks registered in start.
      connectivityManager.unregisterNetworkCallback(defaultNetworkCallback)
      connectivityManager.unregisterNetworkCallback(this)
      logger.d("released")
    }
    job?.cancel()
  }.onFailure { logger.w("release failed", it) }

  override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
    super.onCapabilitiesChanged(network, networkCapabilities)

    // Cancelling the earlier job means a burst of changes within one second publishes only the
    // last one.
    job?.cancel()
    job = scope.launch {
      delay(1000)
      launch(Dispatchers.Main) {
        val activeNetwork = connectivityManager.activeNetwork
        // Events for a network other than the active one are dropped, and the published values are
        // the ones carried by the event rather than read again.
        if (activeNetwork != null && activeNetwork.networkHandle == network.networkHandle) {
          publishBandwidth(
            networkCapabilities.linkDownstreamBandwidthKbps,
            networkCapabilities.linkUpstreamBandwidthKbps
          )
        }
      }
    }
  }
}
