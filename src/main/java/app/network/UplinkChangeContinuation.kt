/*
 * Calls the manager's uplink handler with null and returns its result.
 */
package app.network

private class UplinkChangeContinuation(private val manager: MeetingNetworkManager) {

    suspend operator fun invoke(): Any? {
        return manager.onUplinkChanged(null)
    }
}
