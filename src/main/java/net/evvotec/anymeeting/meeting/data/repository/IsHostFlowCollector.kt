/*
 * Forwards each HostStatus's isHost flag downstream, one Boolean per input.
 */
package net.evvotec.anymeeting.meeting.data.repository

import host.HostStatus
import kotlinx.coroutines.flow.FlowCollector

class IsHostFlowCollector<in T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    // A missing status counts as "not host".
    override suspend fun emit(value: T) {
        // For example, a null status emits false, and a status with isHost true emits true.
        downstream.emit((value as HostStatus?)?.isHost ?: false)
    }
}
