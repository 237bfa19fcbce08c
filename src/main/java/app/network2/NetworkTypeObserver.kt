/*
 * Reports whether the active network is Wi-Fi, cellular or neither as a state flow whose first
 * value is read at construction. After start, each capability change or loss on a Wi-Fi or
 * cellular network reads the active network again instead of using the event's network. start logs
 * the proxy and all known networks once before registering. Both start and stop return a Result
 * and log failures rather than throwing.
 */
package app.network2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.call.media.NetworkType
import kotlinx.coroutines.flow.MutableStateFlow
import net.evvotec.logger.LoggerFactory

class NetworkTypeObserver(private val connectivityManager: ConnectivityManager) :
  ConnectivityManager.NetworkCallback() {

  private val logger = LoggerFactory.createLogger(
    source = "NetworkTypeObserver",
    category = "Network connection"
  )

  private val request: NetworkRequest = NetworkRequest.Builder()
    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    .build()

  private val typeFlow = MutableStateFlow(currentType())

  // Idempotent flag to prevent double register/unregister
  private var registered = false

  fun getTypeFlow(): MutableStateFlow<NetworkType> = typeFlow

  fun start() = runCatching {
    if (!registered) {
      registered = true

      logNetworkState()
      connectivityManager.registerNetworkCallback(request, this)
      logger.d("started")
    }
  }.onFailure { logger.w("start fail", it) }

  fun stop() = runCatching {
    if (registered) {
      registered = false
      connectivityManager.unregisterNetworkCallback(this)
      logger.d("release")
    }
  }.onFailure { logger.w("release fail", it) }

  override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
    super.onCapabilitiesChanged(network, networkCapabilities)
    // Reads the active network, so a change on a non-active network just writes the same value
    // again.
    typeFlow.value = currentType()
    logNetwork("caps changed", network)
  }

  override fun onLost(lostNetwork: Network) {
    // Becomes NONE when the active network then reported is missing or is neither Wi-Fi nor
    // cellular.
    typeFlow.value = currentType()
  }

  private fun currentType(): NetworkType {
    val activeNetwork = connectivityManager.activeNetwork
    val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }

    // Wi-Fi is tested first, so a network with both transports counts as WIFI.
    return when {
      capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> NetworkType.WIFI
      capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> NetworkType.CELLULAR
      else -> NetworkType.NONE
    }
  }

  private fun logNetwork(type: String, network: Network?) {
    // A null network, such as when there is no active one, logs nothing.
    network?.apply {
      logger.d(
        buildString {
          append("Network ")
          append(type)
          append(" \n\tnetInfo:")
          append(connectivityManager.getNetworkInfo(this@apply))
          append(",\n\tnetCaps ")
          append(connectivityManager.getNetworkCapabilities(this@apply))
          append(",\n\tnetLinkProperties ")
          append(connectivityManager.getLinkProperties(this@apply))
        }
      )
    }
  }

  private fun logNetworkState() {
    logger.d("Proxy: ${connectivityManager.defaultProxy}")

    logNetwork("active", connectivityManager.activeNetwork)
    // Networks are labelled 0, 1, 2 and so on in the order allNetworks returns them.
    var i = 0
    connectivityManager.allNetworks.forEach { logNetwork((i++).toString(), it) }
  }
}
