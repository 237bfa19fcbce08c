/*
 * Converts each upstream value, which must be a collection of participant records, into a list of
 * join requests and emits that list downstream as one value.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import mappers.ParticipantSource
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.extensions.ui.resources.StringObjectWrapper
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import records.ParticipantRecord
import requests.JoinRequest

/**
 * The suppression covers the cast to a generic collection, which the runtime can check only as far
 * as Collection.
 */
@Suppress("UNCHECKED_CAST")
class MeetingRepositoryFlowMap5Collector<T>(
    private val collector: FlowCollector<Collection<JoinRequest>>,
    private val source: ParticipantSource
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a Collection throws here, while each element is cast to
        // ParticipantRecord only when the loop reads it.
        val records = value as Collection<ParticipantRecord>
        // The list is presized to the record count so it never grows. An empty input still yields
        // an empty list, and that list is emitted.
        val joinRequests = ArrayList<JoinRequest>(records.size)
        for (participant in records) {
            // Fields copy across one to one except the display name. A null name is replaced by
            // the phone_caller_name string resource, and a present name is wrapped as a plain
            // string.
            joinRequests.add(
                JoinRequest(
                    participantWebRtcId = participant.participantWebRtcId,
                    serverParticipantId = participant.serverParticipantId,
                    displayName = participant.displayName
                        ?.let { StringObjectWrapper(it) }
                        ?: StringResourceWrapper(
                            R.string.phone_caller_name
                        ),
                    streamId = participant.streamId,
                    isRaisedHand = participant.isRaisedHand,
                )
            )
        }
        // The method emits once per upstream value, in upstream order, after the whole list is
        // built.
        collector.emit(joinRequests)
    }
}
