/*
 * Runs four RunningMeeting clients of one meeting against the shared MeetingClients server and
 * checks chat delivery through ChatManager. Every client first waits for its chat history, and the
 * host also waits until its attendee list names attendee 2. Then one private and one public
 * message are sent, and each client's texts are compared once awaitTexts sees the expected count.
 * A fourth client joining afterwards must load only the public message from the history.
 */
package app.chat

import android.app.Application
import app.chat.continuations.ChatManager
import chat.ChatMessageToSend
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Chat in the running meeting: a message to everyone reaches all, a private one only its recipient;
 * a later attendee loads the history once its audio bridge is up and the meeting's security
 * settings, which it asks for then, allow chat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatOverSignallingTest {

    /** The texts of the chat once it holds [count] messages, in text order (two messages sent back to back may cross). */
    private fun RunningMeeting.awaitTexts(count: Int) =
        manager<ChatManager>().getChatMessages().await { it.size == count }.map { it.message }.sortedBy { it.toString() }

    @Test
    fun publicMessageReachesAllAndPrivateOnlyItsRecipient() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "chat-1", 1, "host")
            val alice = RunningMeeting(clients, context, "chat-1", 2)
            val bob = RunningMeeting(clients, context, "chat-1", 3)
            // Once its audio bridge is up, a meeting clears its security settings (and so its chat), asks for them
            // again and then loads the chat's history.
            listOf(host, alice, bob).forEach { it.awaitChatHistory() }
            val chat = host.manager<ChatManager>()
            // The host's attendee list (add-attendee) names Alice, the private recipient.
            host.manager<attendee2.AttendeeManager>().observeAttendees().await { list -> list.any { it.attendantId == "2" } }
            runBlocking {
                // Recipient id 2L with a name makes this message private to Alice; the next
                // message has a null recipient and name, so it goes to everyone.
                chat.sendMessage(ChatMessageToSend("just for Alice", 0L, 2L, "User 2"))
                chat.sendMessage(ChatMessageToSend("hello all", 0L, null, null))
            }

            // Bob waits for one text, while the host and Alice wait for two: the sender's own list
            // also holds its private message.
            assertEquals(listOf("hello all"), bob.awaitTexts(1))
            assertEquals(listOf("hello all", "just for Alice"), alice.awaitTexts(2))
            assertEquals(listOf("hello all", "just for Alice"), host.awaitTexts(2))

            // The late client joins after both messages, so what it sees comes only from the
            // loaded history, which must leave the private message out.
            val late = RunningMeeting(clients, context, "chat-1", 4)
            late.awaitChatHistory()
            assertEquals(listOf("hello all"), late.awaitTexts(1))
        }
    }
}
