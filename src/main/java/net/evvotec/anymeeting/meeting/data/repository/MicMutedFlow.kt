/*
 * Exposes an upstream Boolean flow with each value rewritten by MicMuteMapper; nothing runs until
 * collect, which creates a MicMutedCollector for each collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import mapper.MicMuteMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MicMutedFlow(
    private val upstream: Flow<Boolean>,
    private val micMuteMapper: MicMuteMapper,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MicMutedCollector(collector, micMuteMapper))
    }
}
