/*
 * Publishes the chat recipients whose names match a search query. It rebuilds the candidate list
 * whenever attendees change and refilters whenever the debounced query changes. Both sources
 * update the shared fields and then call applyFilter, so each emission uses the latest attendees
 * and query.
 */
package app.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.attendee.list.AttendeeItem
import app.audio.AudioSettingsFormatter
import app.livedata3.debounce
import app.model.attendee.Attendee

/**
 * Keeps the current list of chat recipients
 */
class ChatRecipientsLiveData(
    formatter: AudioSettingsFormatter,
    allAttendees: LiveData<Collection<Attendee>>,
    query: LiveData<String>
) : MediatorLiveData<List<AttendeeItem>>() {

    private var searchQuery: String = ""
    private var recipients: List<AttendeeItem> = emptyList()

    init {
        addSource(allAttendees) { formatter.onAttendeesChanged(it) }
        addSource(query.debounce(200L)) {
            searchQuery = it
            applyFilter()
        }
    }

    private fun AudioSettingsFormatter.onAttendeesChanged(attendees: Collection<Attendee>) {
        // If there is no current user, or that user has no email, this is null and every attendee
        // without an email is dropped too; distinctBy then keeps the first attendee per email.
        val self = attendees.firstOrNull(Attendee::isCurrentUser)?.email
        recipients = attendees
            .filter { it.supportsPrivateChat && !it.isCurrentUser && self != it.email }
            .distinctBy { it.email }
            .mapNotNull { toUiParticipant(it) }
        applyFilter()
    }

    private fun applyFilter() {
        // An empty query matches every name.
        postValue(recipients.filter { it.name.contains(searchQuery, ignoreCase = true) })
    }
}
