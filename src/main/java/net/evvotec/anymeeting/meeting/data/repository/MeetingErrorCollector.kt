/*
 * Translates each error from the Janus-layer model into the domain MeetingError and hands it to
 * the downstream collector, one emission per incoming value, in the order the values arrive.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.errors.MeetingError as JanusMeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError

internal class MeetingErrorCollector(
    private val downstream: FlowCollector<MeetingError?>,
    repository: MeetingRepository,
) : FlowCollector<JanusMeetingError?> {

    override suspend fun emit(value: JanusMeetingError?) {
        // The mapped value is emitted even when it is null, so the downstream sees every input,
        // including ones with no domain equivalent.
        downstream.emit(
            when (value?.type) {
                // LOCKED and LOCKED_AND_DECLINED are built from the type alone, so any detail on
                // the input is not carried over; the remaining matched types copy detail
                // unchanged.
                JanusMeetingError.Type.LOCKED -> MeetingError(MeetingError.Type.LOCKED)
                JanusMeetingError.Type.LOCKED_AND_DECLINED -> MeetingError(MeetingError.Type.LOCKED_AND_DECLINED)
                JanusMeetingError.Type.FULL -> MeetingError(
                    type = MeetingError.Type.FULL,
                    detail = value.detail,
                )
                JanusMeetingError.Type.KICKED -> MeetingError(
                    type = MeetingError.Type.KICKED,
                    detail = value.detail,
                )
                JanusMeetingError.Type.HOST_FINISHED_MEETING -> MeetingError(
                    type = MeetingError.Type.HOST_FINISHED_MEETING,
                    detail = value.detail,
                )
                JanusMeetingError.Type.EMAIL_LOGGED_IN -> MeetingError(
                    type = MeetingError.Type.EMAIL_LOGGED_IN,
                    detail = value.detail,
                )
                JanusMeetingError.Type.SERVER_ERROR -> MeetingError(
                    type = MeetingError.Type.SERVER_ERROR,
                    detail = value.detail,
                )
                else -> null
            }
        )
    }
}
