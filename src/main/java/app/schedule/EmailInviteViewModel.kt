/*
 * Keeps the list of attendee emails entered for an invite and marks each one as valid or not when
 * it is added. addEmails appends a batch to emails and also posts that batch on its own through
 * emailsResult. removeEmail and clearEmails edit the same list, and hasInvalidEmails is derived
 * from it. publishValidEmails passes the valid addresses on as a single event.
 */
package app.schedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.livedata3.Event
import app.livedata3.mapTo
import app.livedata3.postEvent
import meetingdata.AttendeeEmail

class EmailInviteViewModel : ViewModel() {

    val emails = MutableLiveData<MutableList<AttendeeEmail>>(mutableListOf())
    val hasInvalidEmails: LiveData<Boolean> = emails.mapTo(HasInvalidEmailPredicate)

    val validEmails = MutableLiveData<Event<List<String>>>()

    val emailsResult = MutableLiveData<Event<List<AttendeeEmail>>>()

    /**
     * An address is valid only if it is non-empty, fully matches VALIDATOR_EMAIL, contains no ".."
     * and neither starts nor ends with a dot. Invalid addresses are still kept in the list, only
     * flagged.
     */
    fun addEmails(emailAddresses: List<String>) {
        val result = emailAddresses.map {
            AttendeeEmail(
                    it,
                    it.isNotEmpty() &&
                            VALIDATOR_EMAIL.matches(it) &&
                            !it.contains("..") &&
                            !it.startsWith("."
                            ) &&
                            !it.endsWith("."))
        }
        // A new list is built and set, so observers fire; if the current value is null, nothing is
        // stored, though emailsResult still gets the batch.
        this.emails.value = this.emails.value?.plus(result)?.toMutableList()
        emailsResult.postEvent(result)
    }

    fun removeEmail(email: String, position: Int) {
        val list = this.emails.value ?: mutableListOf()
        // Both the index and the address must match, so a stale position removes nothing; the
        // value is set again either way, so observers are notified.
        if (position >= 0 && position < list.size && list[position].email == email) {
            list.removeAt(position)
        }
        this.emails.value = list
    }

    fun publishValidEmails() {
        // Duplicates are dropped before filtering; a null event is posted if the list value is
        // null.
        validEmails.postValue(this.emails.value?.distinct()?.filter { it.valid }?.map { it.email }?.let { Event(it) })
    }

    fun clearEmails() {
        emails.value = mutableListOf()
    }

    private object HasInvalidEmailPredicate : Function1<List<AttendeeEmail>, Boolean> {
        override fun invoke(emails: List<AttendeeEmail>): Boolean {
            // An empty list counts as having no invalid emails, so the result is false.
            return emails.any { it.valid.not() }
        }
    }

    companion object {
        private val VALIDATOR_EMAIL = Regex("^[a-zA-Z0-9!@#\$%&amp;^_?{|}~():*=,\\\\.\\[ \\]+-]+@[a-zA-Z0-9!@#\$%&amp;^_?{|}~():*=,\\\\.\\[ \\]+-]+\\.[a-zA-Z0-9!@#\$%&amp;^_?{|}~():*=,\\\\.\\[ \\]+-]+\$")
    }
}
