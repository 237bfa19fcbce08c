/*
 * Maps each RTC peer state to an annotation state with the repository's annotation state mapper
 * and forwards it. Every emitted value must be an RtcPeerState, or the cast throws.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.meeting.domain.model.annotation.AnnotationState

class AnnotationConnectionStateCollector<T>(
    private val collector: FlowCollector<AnnotationState>,
    private val repository: MeetingRepository
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(repository.annotationStateMapper.map(value as RtcPeerState))
    }
}
