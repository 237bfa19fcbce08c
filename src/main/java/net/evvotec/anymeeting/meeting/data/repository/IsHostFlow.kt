/*
 * Reduces the source's host status updates to plain Booleans, and collects the source anew for
 * every collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import host.HostStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsHostFlow(
    private val source: Flow<HostStatus?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        source.collect(IsHostFlowCollector(collector))
}
