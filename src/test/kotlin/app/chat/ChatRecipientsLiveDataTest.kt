/*
 * Drives ChatRecipientsLiveData with two MutableLiveData inputs, the attendee collection and the
 * search text, and records every list it emits. The test supplies four attendees: the user, two
 * with private chat, and one without. It then sets the query "ali" and waits on the main thread
 * until the last emission is just Alice. Finally it checks that an earlier emission, made before
 * the search applied, held Alice and Bob.
 */
package app.chat

import collab.waitOnMain
import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.attendee.list.AttendeeItem
import app.audio.AudioSettingsFormatter
import app.model.attendee.Attendee
import app.model.attendee.AttendeeType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The chat recipients panel: it offers the attendees who take private messages, never the user
 * themself, and narrows the list to the names matching the search text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatRecipientsLiveDataTest {

    /**
     * All other constructor flags are fixed; only the self flag and the private-chat flag (second
     * to last) vary between attendees.
     */
    private fun attendee(id: String, name: String, email: String, self: Boolean = false, privateChat: Boolean = true) =
        Attendee(
            id, null, email, name, null, AttendeeType.ATTENDEE, self,
            true, true, false, false, false, false, false, false, false, false, true, privateChat, null
        )

    @Test
    fun offersOtherAttendeesWithPrivateChatMatchingTheSearch() {
        val attendees = MutableLiveData<Collection<Attendee>>()
        val query = MutableLiveData("")
        val recipients = ChatRecipientsLiveData(
            AudioSettingsFormatter(RuntimeEnvironment.getApplication()), attendees, query
        )
        val seen = mutableListOf<List<AttendeeItem>>()
        // observeForever keeps the LiveData active without a lifecycle owner, so it reacts to both
        // inputs and every emission lands in seen.
        recipients.observeForever { seen.add(it) }

        attendees.value = listOf(
            attendee("1", "Me", "me@example.org", self = true),
            attendee("2", "Alice", "alice@example.org"),
            attendee("3", "Bob", "bob@example.org"),
            attendee("4", "Carol", "carol@example.org", privateChat = false)
        )
        query.value = "ali"

        // The search is debounced (200 ms) off the main thread and posted back to it.
        waitOnMain { seen.lastOrNull()?.map { it.name } == listOf("Alice") }
        assertEquals(listOf("Alice"), seen.last().map { it.name })
        // The two-item list is the one emitted for the empty query: the user and Carol, who has
        // private chat off, are already filtered out there.
        assertEquals(listOf("Alice", "Bob"), seen.first { it.size == 2 }.map { it.name })
    }
}
