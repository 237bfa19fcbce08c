/*
 * Stops the manager's connection repository and ignores both arguments, so it acts the same with
 * or without an error.
 */
package app.network

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveNetworkAction(
    private val manager: MeetingNetworkManager,
) {

    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable?) {
        val connectionRepository = manager.connectionRepository
        connectionRepository.stop()
    }
}
