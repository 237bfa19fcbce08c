/*
 * Exposes the source's Firebase info responses as domain FirebaseInfo values. Each collect wraps
 * the collector in a FirebaseInfoFlowCollector that maps every item and passes nulls through.
 */
package net.evvotec.anymeeting.meeting.data.repository

import firebasedto.FirebaseInfoResponse
import firebaseinfo.FirebaseInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirebaseInfoFlow(
    private val source: Flow<FirebaseInfoResponse?>,
    private val repository: MeetingRepository
) : Flow<FirebaseInfo?> {
    override suspend fun collect(collector: FlowCollector<FirebaseInfo?>) =
        source.collect(FirebaseInfoFlowCollector(collector, repository))
}
