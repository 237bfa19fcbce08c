/*
 * Backs the meeting attendees screen. It seeds the attendee list from the MeetingDetails in the
 * arguments, fetches the full list from the repository when fewer attendees than their count are
 * known, and exposes a search-filtered, sorted view of them. readArguments must run first, because
 * loadAttendees only marks success while details is null. The state field drives the progress and
 * error flags. searchTyped and changed are read only in onCleared, which logs at most one search
 * analytics event.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo
import net.evvotec.anymeeting.calendar.ui.livedata.MeetingAttendeesMediator
import net.evvotec.anymeeting.calendar.ui.model.MeetingDetails
import net.evvotec.anymeeting.calendar.ui.model.ViewState
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import net.evvotec.logger.Analytics
import comparator.AttendeeSortKey
import repository.AttendeeRepository
import app.livedata3.Event
import analytics.AttendeeAnalytics
import java.io.IOException

internal class MeetingAttendeesViewModel(
    private val repository: AttendeeRepository,
    private val analytics: AttendeeAnalytics
) : ViewModel() {

    private val attendees = MutableLiveData<Collection<AttendeeInfo>>()
    private val searchText = MutableLiveData("")
    private val state = MutableLiveData(ViewState.GONE)

    private var details: MeetingDetails? = null

    private var searchTyped = false
    private var changed = false

    val count = MutableLiveData<Int?>()

    /**
     * The mediator filters by search text, and its output is then sorted with AttendeeSortKey on
     * each emission.
     */
    val filteredAttendees: LiveData<List<AttendeeInfo>> = MeetingAttendeesMediator(viewModelScope, attendees, searchText)
        .map2 { it.sortedWith(AttendeeSortKey) }
    val errorMessage = MutableLiveData<Event<StringWrapper>>()


    val progressVisible = state.map2 { it == ViewState.LOADING }
    val errorVisible = state.map2 { it == ViewState.ERROR }

    fun readArguments(args: Bundle) {
        details = args.getSerializable(KEY_DETAILS) as? MeetingDetails
        // A missing argument, or one that is not MeetingDetails, leaves details null and shows an
        // empty set.
        attendees.value = details?.attendees ?: emptySet()
        details?.let {
            count.postValue(it.attendeesCount)
        }
        loadAttendees()

        if (details?.isHistoryMeeting == true) {
            Analytics.logEvent(EVENT_PAST_MEETING_OPEN_ATTENDEES)
        } else {
            Analytics.logEvent(EVENT_FUTURE_MEETING_OPEN_ATTENDEES)
        }
    }

    fun loadAttendees() {
        val details = details
        // A fetch happens only when the known attendees fall short of the count. For example, a
        // count of 12 with 5 attendees known triggers a fetch, while 5 of 5 goes straight to
        // SUCCESS.
        if (details != null && details.attendeesCount > details.attendees.size) {
            viewModelScope.launch {
                state.value = ViewState.LOADING
                try {
                    val attendees = repository.fetchAttendees(details)
                    // The attendees are posted while state is set directly, so observers may see
                    // SUCCESS before the fetched list arrives.
                    this@MeetingAttendeesViewModel.attendees.postValue(attendees)
                    state.value = ViewState.SUCCESS
                } catch (e: IOException) {
                    // Only I/O failures show the no-internet message, and any other exception just
                    // switches to the error state.
                    errorMessage.postEvent(StringResourceWrapper(R.string.error_no_internet))
                    state.value = ViewState.ERROR
                } catch (e: Exception) {
                    state.value = ViewState.ERROR
                }
            }
        } else {
            state.value = ViewState.SUCCESS
        }
    }

    fun updateSearch(text: String) {
        // The filter receives trimmed text, but searchTyped checks the raw text, so
        // whitespace-only input still counts as typed.
        searchText.value = text.trim()
        if (text.isNotEmpty()) {
            searchTyped = true
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Logging happens only if setChanged(true) was called at some point. PARAM_IS_TYPED
        // records whether any non-empty text was entered.
        if (changed) {
            if (details?.isHistoryMeeting == true) {
                Analytics.logEvent(EVENT_PAST_MEETING_SEARCH_IN_ATTENDEES) {
                    putBoolean(PARAM_IS_TYPED, searchTyped)
                }
            } else {
                Analytics.logEvent(EVENT_FUTURE_MEETING_SEARCH_IN_ATTENDEES) {
                    putBoolean(PARAM_IS_TYPED, searchTyped)
                }
            }
        }
    }

    fun setChanged(isChanged: Boolean) {
        // A false argument is ignored, so changed never resets once it is set.
        if (isChanged) {
            changed = true
        }
    }

    companion object {
        private const val KEY_DETAILS = "arg_details"
        private const val PARAM_IS_TYPED = "is_typed"
        private const val EVENT_PAST_MEETING_OPEN_ATTENDEES = "Mobile App - Past Meeting Details - Open Attendees"
        private const val EVENT_FUTURE_MEETING_OPEN_ATTENDEES = "Mobile App - Future Meeting Details - Open Attendees"
        private const val EVENT_PAST_MEETING_SEARCH_IN_ATTENDEES = "Mobile App - Past Meeting Details - Tap Search in Attendees"
        private const val EVENT_FUTURE_MEETING_SEARCH_IN_ATTENDEES = "Mobile App - Future Meeting Details - Tap Search in Attendees"
    }
}
