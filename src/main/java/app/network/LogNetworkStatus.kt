/*
 * Writes the given network type to the manager's debug logger.
 */
package app.network

internal class LogNetworkStatus(
    private val manager: MeetingNetworkManager,
    private val status: NetworkType,
) {

    suspend operator fun invoke() {
        manager.logger.d("Current network $status")
    }
}
