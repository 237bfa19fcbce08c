/*
 * Picks a video quality: a cached value always wins; otherwise Wi-Fi gets the manager's quality,
 * and any other or null network gets its fallback.
 */
package app.network

import app.call.media.NetworkType
import app.call.media.VideoQuality

internal class NetworkSelector(
    private val manager: SettingsManager2,
) {

    suspend fun select(network: NetworkType?, cachedQuality: VideoQuality?): VideoQuality {
        if (cachedQuality == null) {
            return when (network) {
                NetworkType.WIFI -> manager.quality
                else -> manager.fallbackQuality
            }
        }
        return cachedQuality
    }
}
