/*
 * Publishes the active network's link bandwidth into a state flow by listening to connectivity
 * callbacks. start registers this object for the default network and a second callback for every
 * internet-capable network, then seeds the flow from the active network. Capability changes are
 * debounced for one second and only applied when they belong to the active network. stop removes
 * both registrations and cancels any pending update.
 */
package net.evvotec.anymeeting.janus.data.datasource.android.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import bandwidth.NetworkBandwidth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class NetworkBandwidthObserver(private val connectivityManager: ConnectivityManager) :
    ConnectivityManager.NetworkCallback() {
    private val logger: AppLogger = LoggerFactory.createLogger(
        "NetworkBandwidthObserver",
        "Network connection"
    )

    private val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()

    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Holds the latest reading and stays null until start or a debounced callback first publishes
     * one.
     */
    private val bandwidth = MutableStateFlow<NetworkBandwidth?>(null)
    /**
     * This is the pending debounced update, replaced on each capability change so only the last
     * one in a burst runs.
     */
    private var job: Job? = null
    /**
     * Keeps repeated start or stop calls from registering or unregistering the callbacks twice.
     */
    private var registered = false

    // A separate callback object is needed because one callback can only be registered once.
    private val allNetworksCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            this@NetworkBandwidthObserver.onCapabilitiesChanged(network, networkCapabilities)
        }
    }

    fun updateBandwidth(bwIn: Int, bwOut: Int) {
        logger.d("Network caps changed dn:$bwIn, up:$bwOut")
        // The constructor receives upstream first, then downstream.
        bandwidth.value = NetworkBandwidth(bwOut, bwIn)
    }

    fun start(): Result<Unit> = runCatching {
        if (!registered) {
            registered = true
            connectivityManager.registerDefaultNetworkCallback(this)
            // Callbacks are registered for both the default network and every
            // internet-capable network; the handle check in onCapabilitiesChanged filters the
            // second set.
            connectivityManager.registerNetworkCallback(request, allNetworksCallback)
            logger.d("started")
        }
        // The flow is seeded on every call, even when already registered. With no active network
        // nothing is published, and missing capabilities publish 0 for both directions.
        connectivityManager.activeNetwork?.let { activeNetwork ->
            val caps = connectivityManager.getNetworkCapabilities(activeNetwork)
            updateBandwidth(
                bwIn = caps?.linkDownstreamBandwidthKbps ?: 0,
                bwOut = caps?.linkUpstreamBandwidthKbps ?: 0
            )
        }
    }.onFailure {
        // Exceptions from the connectivity calls are logged and returned as a failed Result
        // instead of being thrown.
        logger.w("start fail", it)
    }

    fun stop(): Result<Unit?> = runCatching {
        if (registered) {
            registered = false
            // Releases both registrations made in start.
            connectivityManager.unregisterNetworkCallback(this)
            connectivityManager.unregisterNetworkCallback(allNetworksCallback)
            logger.d("released")
        }
        // This runs even when nothing was registered, so a pending update cannot land after stop.
        job?.cancel()
    }.onFailure {
        logger.w("release failed", it)
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // If changes arrive at 0 s and 0.5 s, the first job is cancelled and only the second one
        // publishes, at about 1.5 s.
        job?.cancel()
        job = scope.launch {
            delay(1000)
            // The active-network check and the flow write both happen on the main thread.
            launch(Dispatchers.Main) {
                // ignore caps for other networks
                if (connectivityManager.activeNetwork?.networkHandle == network.networkHandle) {
                    updateBandwidth(
                        bwIn = networkCapabilities.linkDownstreamBandwidthKbps,
                        bwOut = networkCapabilities.linkUpstreamBandwidthKbps
                    )
                }
            }
        }
    }

    /**
     * Returns the backing flow itself, the same instance NetworkObserver exposes.
     */
    fun getBandwidth(): MutableStateFlow<NetworkBandwidth?> = bandwidth
}
