/*
 * Keeps a list of attendees filtered by a search query, and recomputes it whenever either source
 * changes. Each update cancels the previous job, then launches a coroutine that reads both current
 * values and posts the result.
 */
package net.evvotec.anymeeting.calendar.ui.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo

class MeetingAttendeesMediator(
    private val scope: CoroutineScope,
    private val attendees: LiveData<Collection<AttendeeInfo>>,
    private val query: LiveData<String>
) : MediatorLiveData<List<AttendeeInfo>>() {

    init {
        addSource(attendees) { updateData() }
        addSource(query) { updateData() }
    }

    private var updateJob: Job? = null

    private fun updateData() {
        // Cancelling first means a run that has not started yet is dropped in favour of the newer
        // one.
        updateJob?.cancel()

        updateJob = scope.launch {
            val query = query.value ?: ""
            val attendees = attendees.value ?: listOf()
            if (query.isBlank()) {
                postValue(attendees.toList())
            } else {
                val filtered = attendees.filter {
                    // Matching is case-sensitive, and an attendee whose name and email are both
                    // null never matches a non-blank query.
                    it.name?.contains(query) == true || it.email?.contains(query) == true
                }
                postValue(filtered)
            }
        }
    }
}
