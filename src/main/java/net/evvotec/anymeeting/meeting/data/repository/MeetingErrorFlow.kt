/*
 * Wraps an upstream flow of Janus errors as a flow of domain errors; each collect call collects
 * the upstream afresh through a new MeetingErrorCollector, so mapping happens per collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.errors.MeetingError as JanusMeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError

internal class MeetingErrorFlow(
    private val upstream: Flow<JanusMeetingError?>,
    private val repository: MeetingRepository,
) : Flow<MeetingError?> {
    override suspend fun collect(collector: FlowCollector<MeetingError?>) {
        upstream.collect(MeetingErrorCollector(collector, repository))
    }
}
