/*
 * Implements the conference binder interface so the home and schedule screens can be bound to it
 * in tests. Each call to startOrJoinActiveMeeting or loginMeeting is appended to a public list,
 * and the started meeting's code is republished through the loading stream. A test posts to
 * finished to report an ended meeting. Every other member returns a fixed answer (false, Unit or a
 * fresh LiveData with no value), and getMeetingInfo throws, so only those two lists and two code
 * streams hold any state.
 */
package app.schedule

import android.content.Context
import android.os.Binder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.join2.JoinRequestState
import app.livedata3.Event
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinData
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import meeting.errors.MeetingError
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

/**
 * The conference service's binder as the home screen sees it (bound in its place), keeping the
 * meetings it is asked to start or join: the meeting itself is the meeting issues' part.
 */
class RecordingConnection : Binder(), IBinderConferenceConnection {
    /**
     * Start requests in call order, null data included, so a test can check both how many starts
     * happened and what each one carried.
     */
    val started = mutableListOf<MeetingJoinData?>()
    val joined = mutableListOf<MeetingJoinData>()
    /**
     * Private so that only startOrJoinActiveMeeting writes it; readers get it through
     * getLoadingMeetingCode.
     */
    private val loading = MutableLiveData<String>()
    /** The code of a meeting that ended, as the service posts it when its meeting is ended. */
    val finished = MutableLiveData<String>()

    /** Kept as the service keeps it: the meeting it loads, an empty code for a new meeting. */
    override suspend fun startOrJoinActiveMeeting(context: Context, data: MeetingJoinData?, target: NavigationTarget) {
        started.add(data)
        // postValue hands the value to the main thread later, so observers see it only after the
        // main looper runs.
        loading.postValue(data?.meetingIdentifier.orEmpty())
    }

    override fun hasValidEndToEndEncryptionKey(): LiveData<Boolean> = MutableLiveData(false)
    override fun isEndToEndEncryptionEnabled(): LiveData<Boolean> = MutableLiveData(false)
    override fun joinMeeting(result: MeetingJoinResult) = Unit
    override suspend fun loginMeeting(context: Context, data: MeetingJoinData, target: NavigationTarget) {
        joined.add(data)
    }
    override fun quitMeeting(z: Boolean) = Unit
    override fun isHost() = false
    override fun isSurveyInMeetingShown() = false
    /**
     * Every call throws UnsupportedOperationException, so no caller ever gets meeting info from
     * this class.
     */
    override suspend fun getMeetingInfo(str: String): MeetingJoinInfo = throw UnsupportedOperationException()
    override fun setNavigationTarget(target: NavigationTarget) = Unit
    /**
     * Each call builds a new LiveData with no value, and nothing else holds it, so these streams
     * never emit.
     */
    override fun getConferenceState(): LiveData<ConferenceState> = MutableLiveData()
    override fun getFinishedMeetingCode(): LiveData<String> = finished
    override fun getLoadingMeetingCode(): LiveData<String> = loading
    override fun getCallRatingData(): MutableLiveData<Event<CallRatingData>> = MutableLiveData()
    override fun getMeetingErrorEvent(): MutableLiveData<Event<MeetingError>> = MutableLiveData()
    override fun getJoinRequestState(): LiveData<JoinRequestState> = MutableLiveData()
}
