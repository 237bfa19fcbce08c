package app.network

import app.call.media.NetworkType

internal class NetworkChangeHandler(
    private val manager: SettingsManager2,
) {

    // Only reacts when switching from a known network to Wi-Fi
    suspend fun onChange(previous: NetworkType?, current: NetworkType?) {
        // A null previous type never triggers. Wi-Fi to Wi-Fi with a non-null previous type does
        // trigger.
        if (previous != null && current == NetworkType.WIFI) {
            manager.client.onWifiConnected()
        }
    }
}
