/*
 * Names the join operations that a caller awaits in a coroutine. A join result comes back
 * nullable, and errors arrive on a separate LiveData of one-shot events.
 */
package app.meeting.join

import androidx.lifecycle.LiveData
import app.livedata3.Event
import app.meeting2.MeetingJoinData
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import meeting.errors.MeetingError

/**
 * Joins a meeting for the conference binder: logs in to it, or starts or joins the active one, and
 * reports join failures as one-shot events.
 */
interface MeetingJoinInteractor {
    suspend fun startOrJoinActive(userInfo: MeetingJoinData?): MeetingJoinResult?

    suspend fun loginMeeting(userInfo: MeetingJoinData): MeetingJoinResult?

    fun getJoinErrors(): LiveData<Event<MeetingError>>

    /**
     * The return type is not nullable, unlike the join calls, so a failed lookup can only surface
     * as a thrown exception.
     */
    suspend fun getMeetingInfo(meetingUrl: String): MeetingJoinInfo
}
