/*
 * Collects entered email addresses as attendees, marks each one valid or invalid as it is added,
 * and exposes observable state for the invite screen. addEmails appends to the emails list and
 * emits the new batch on attendeesEvent. hasWrongEmails is recomputed whenever the list changes.
 * postValidEmails emits the valid addresses only when it is called.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.postEvent
import app.livedata3.Event
import attendee.EmailAttendee

internal class InviteAttendeesViewModel : ViewModel() {
    val emails = MutableLiveData<MutableList<EmailAttendee>?>(mutableListOf())

    val hasWrongEmails = emails.map2 { list ->
        !list.isNullOrEmpty() && list.any { !it.isValid }
    }
    val validEmails = MutableLiveData<Event<List<String>?>>()

    val attendeesEvent = MutableLiveData<Event<List<EmailAttendee>>>()

    fun addEmails(emails: List<String>) {
        val mapped = emails.map { EmailAttendee(it, it.isNotEmpty() && RFC822_REGEX.matches(it) && !it.contains("..") && !it.startsWith(".") && !it.endsWith(".")) }
        // If emails holds null, it stays null and this batch is dropped, but the event below still
        // fires.
        this.emails.value = this.emails.value?.plus(mapped)?.toMutableList()
        attendeesEvent.postEvent(mapped)
    }

    fun removeEmail(email: String, position: Int) {
        val emails = this.emails.value ?: mutableListOf()
        if (position in 0..emails.size.minus(1) && emails[position].email == email) {
            emails.removeAt(position)
        }
        this.emails.value = emails
    }

    fun postValidEmails() {
        // Duplicates are removed before filtering, and a null list posts a null event.
        val value = emails.value?.distinct()?.filter { it.isValid }?.map { it.email }
        validEmails.postEvent(value)
    }

    fun clearEmails() {
        emails.value = mutableListOf()
    }

    companion object {

        private val RFC822_REGEX =
            "^[a-zA-Z0-9!@#$%&amp;^_?{|}~():*=,\\\\.\\[ \\]+-]+@[a-zA-Z0-9!@#$%&amp;^_?{|}~():*=,\\\\.\\[ \\]+-]+\\.[a-zA-Z0-9!@#$%&amp;^_?{|}~():*=,\\\\.\\[ \\]+-]+$".toRegex()
    }
}
