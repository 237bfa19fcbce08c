/*
 * Republishes the last meeting list with two flags recomputed from the loading and finished
 * meeting codes. setEvents stores the list and posts a rebuilt copy. A change in any of the three
 * sources rebuilds from the stored list through update, so the output follows both the latest list
 * and the latest codes.
 */
package calendar.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.meeting.calendar.MeetingUiMapper
import meetingdata.ScheduledMeetingData
import user.info.UserInfo

/**
 * The scheduled meetings shown on home, as the repository last listed them: the meeting whose
 * code the conference service is loading is marked loading, and a meeting whose code was set as
 * finished no longer counts as started.
 */
class CalendarEventsStore(
    private val mapper: MeetingUiMapper,
    private val finishedMeetingCode: LiveData<String>,
    private val userInfo: LiveData<UserInfo>,
    private val loadingMeetingCode: LiveData<String?>
) : MediatorLiveData<List<ScheduledMeetingData>>() {

    private var events: List<ScheduledMeetingData> = emptyList()

    init {
        addSource(finishedMeetingCode, Observer { update(this) })
        addSource(userInfo, Observer { update(this) })
        addSource(loadingMeetingCode, Observer { update(this) })
    }

    fun setEvents(meetings: List<ScheduledMeetingData>) {
        events = meetings
        postValue(build())
    }

    /**
     * Meetings are copied, never changed in place. With finished code X, a started meeting with
     * code X shows as not started, while a started meeting without a code stays started. Only a
     * meeting with a code can show as loading.
     */
    private fun build(): List<ScheduledMeetingData> {
        val loading = loadingMeetingCode.value
        val finished = finishedMeetingCode.value
        return events.map { meeting ->
            meeting.copy(
                isStarted = meeting.isStarted && (meeting.meetingCode == null || meeting.meetingCode != finished),
                isLoading = meeting.meetingCode != null && meeting.meetingCode == loading
            )
        }
    }

    companion object {
        @JvmStatic
        fun update(store: CalendarEventsStore) {
            store.value = store.build()
        }
    }
}
