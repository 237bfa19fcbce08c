/*
 * Wraps a flow of nullable muted flags, passing each one through VideoOutMutedCollector before it
 * reaches the collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VideoOutMutedFlow(private val upstream: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(VideoOutMutedCollector(collector))
    }
}
