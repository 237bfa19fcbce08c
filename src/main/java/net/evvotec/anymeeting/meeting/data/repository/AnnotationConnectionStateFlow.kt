/*
 * Presents a flow of RTC peer states as a flow of annotation states. Nothing runs until collect is
 * called. Then each upstream state passes through AnnotationConnectionStateCollector to the
 * caller's collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.meeting.domain.model.annotation.AnnotationState

class AnnotationConnectionStateFlow(
    private val flow: Flow<RtcPeerState>,
    private val repository: MeetingRepository
) : Flow<AnnotationState> {

    override suspend fun collect(collector: FlowCollector<AnnotationState>) =
        flow.collect(AnnotationConnectionStateCollector(collector, repository))
}
