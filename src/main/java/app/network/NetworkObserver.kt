/*
 * Waits until the connection session is ready and emits nothing to the given collector.
 */
package app.network

import kotlinx.coroutines.flow.FlowCollector

internal class NetworkObserver(private val manager: MeetingNetworkManager) {
    suspend operator fun invoke(collector: FlowCollector<*>) {
        manager.connectionRepository.awaitSessionReady()
    }
}
