/*
 * Wraps an upstream flow of janus RequestError values so that collecting it converts each one to
 * the domain RequestError.
 */
package net.evvotec.anymeeting.meeting.data.repository

import mappers.ParticipantSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.errors.RequestError

class RequestErrorMapFlow(
    private val upstream: Flow<RequestError>,
    private val participantSource: ParticipantSource
) : Flow<net.evvotec.anymeeting.meeting.domain.exceptions.RequestError?> {

    /**
     * Nothing runs until collect is called; each call collects upstream anew with its own mapping
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<net.evvotec.anymeeting.meeting.domain.exceptions.RequestError?>) {
        upstream.collect(
            RequestErrorMapCollector(
                collector = collector,
                participantSource = participantSource
            )
        )
    }
}
