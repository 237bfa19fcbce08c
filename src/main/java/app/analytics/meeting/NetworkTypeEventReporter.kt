/*
 * Maps a network type to a text event for the manager's belmeVanManager, reporting wifi, cellular
 * and offline states.
 */
package app.analytics.meeting

import app.call.media.NetworkType

internal class NetworkTypeEventReporter(
    private val manager: MeetingAnalyticsManager2,
) {

    suspend operator fun invoke(networkType: NetworkType?) {
        when (networkType) {
            NetworkType.WIFI -> {
                manager.belmeVanManager.reportEvent("network: wifi")
            }

            NetworkType.CELLULAR -> {
                manager.belmeVanManager.reportEvent("network: cellular")
            }

            NetworkType.NONE -> {
                manager.belmeVanManager.reportEvent("network: offline")
            }

            else -> {
                // Null and any other network type report nothing; the result of the when is
                // discarded because invoke returns Unit.
                null
            }
        }
    }
}
