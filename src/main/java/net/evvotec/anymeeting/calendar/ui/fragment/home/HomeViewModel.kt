/*
 * Gives the home screen the conference service connection and the code of the finished meeting,
 * and turns schedule checks into events. finishedMeetingCode is built with switchMap2 from the
 * observer's service LiveData.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.livedata.switchMap2
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import schedule.ScheduleChecker
import app.livedata3.Event

class HomeViewModel(private val scheduleChecker: ScheduleChecker) : ViewModel() {

    val connectionObserver = ConferenceServiceConnectionObserver()

    val finishedMeetingCode: LiveData<String?> =
        connectionObserver.service.switchMap2 { it?.finishedMeetingCode }

    val scheduleRequest: MutableLiveData<Event<Boolean>> = MutableLiveData()

    fun requestSchedule() {
        // When the checker declines, nothing is posted and no dialog opens.
        if (scheduleChecker.shouldRequestSchedule()) {
            scheduleRequest.postEvent(true)
        }
    }
}
