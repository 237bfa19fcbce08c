/*
 * Keeps the last attendee count and the last typing list, and rebuilds the subtitle whenever
 * either changes.
 */
package chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.text2.PlainText
import app.text2.PluralResourceText
import app.text2.ResourceText2
import chat.TypingAttendant
import net.serverdata.newmeeting.R

/**
 * The chat panel's subtitle: the names of the attendees typing, else the meeting's attendee count.
 */
class TypingIndicatorLiveData(
    attendeeCount: LiveData<Int>,
    typingAttendees: LiveData<List<TypingAttendant>>
) : MediatorLiveData<ResourceText2>() {
    private var count = 0
    private var typing: List<TypingAttendant> = emptyList()

    init {
        addSource(attendeeCount) { onTypingCountChanged(it) }
        addSource(typingAttendees) { onTypingAttendeesChanged(it) }
    }

    fun onTypingCountChanged(value: Int?) {
        count = value ?: 0
        update()
    }

    fun onTypingAttendeesChanged(list: List<TypingAttendant>?) {
        typing = list.orEmpty()
        update()
    }

    private fun update() {
        value = if (typing.isEmpty()) {
            // The count picks the plural form and also fills its placeholder; a null count reads
            // as 0.
            PluralResourceText(R.plurals.meeting_chat_attendees_count, count, arrayOf(count))
        } else {
            // Attendees without a name are left out. Names are joined with ", ", so two people
            // typing give "A, B", and a null list counts as nobody typing.
            PlainText(typing.mapNotNull { it.name }.joinToString())
        }
    }
}
