/*
 * Converts each FirebaseInfoResponse to FirebaseInfo through the repository's mapper, fetched anew
 * for every value, and emits the result.
 */
package net.evvotec.anymeeting.meeting.data.repository

import firebasedto.FirebaseInfoResponse
import firebaseinfo.FirebaseInfo
import kotlinx.coroutines.flow.FlowCollector

class FirebaseInfoFlowCollector<in T>(
    private val downstream: FlowCollector<FirebaseInfo?>,
    private val repository: MeetingRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        with (repository) {
            with(firebaseInfoMapper()) {
                // A null response is forwarded as null rather than dropped.
                downstream.emit((value as FirebaseInfoResponse?)?.toDomain())
            }
        }
    }
}
