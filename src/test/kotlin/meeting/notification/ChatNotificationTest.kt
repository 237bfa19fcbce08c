/*
 * Joins the app to the meeting through MeetingClients and runs a separate host meeting on the same
 * server, whose ChatManager sends and reads the chat. A host message produces an app notification
 * on the messages channel. The reply intent is rebuilt from that notification's PendingIntent with
 * a RemoteInput result and handed to the conference service's onStartCommand. The reply then
 * reaches the meeting's chat and the app's own chat LiveData, and the notification is updated to
 * show it.
 */
package meeting.notification

import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.chat.continuations.ChatManager
import chat.ChatMessageToSend
import collab.MeetingClients
import collab.awaitAppChatHistory
import collab.RunningMeeting
import collab.idleMain
import collab.joinApp
import collab.waitOnMain
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart

/**
 * In-meeting chat notification: while the app is in the background, a chat message another attendee
 * sends comes up on the "meeting_messages" channel with a reply action; the text typed into that
 * reply goes back through the conference service to the meeting's chat, and shows in the
 * notification as the user's own: the meeting's echo of it is not notified as a received message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class ChatNotificationTest {

    @Test
    fun aChatMessageInTheBackgroundIsNotifiedAndAnsweredFromTheNotification() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            val service = clients.joinApp("123456789", "7", "Ann")
            // The test waits for the app's chat history before going to the background, so the
            // host's message arrives after the app's chat has loaded.
            clients.awaitAppChatHistory(service, "7")
            // The app goes to the background.
            service.onUnbind(Intent(app, ConferenceConnectionService::class.java))

            val host = RunningMeeting(clients, app, "123456789", 1, "host").apply { awaitChatHistory() }
            runBlocking { host.manager<ChatManager>().sendMessage(ChatMessageToSend("hello all", 0L, null, null)) }
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            // waitOnMain repeats the check until a notification is posted on the messages channel.
            waitOnMain { notifications.allNotifications.any { it.channelId == "meeting_messages" } }

            val chat = notifications.allNotifications.first { it.channelId == "meeting_messages" }
            // The reply is picked by its RemoteInputs, not by its position among the actions.
            val reply = chat.actions.single { it.remoteInputs?.isNotEmpty() == true }
            // This is a copy of the intent saved in the PendingIntent shadow, so adding results
            // does not change the one inside the notification.
            val answer = Intent(shadowOf(reply.actionIntent).savedIntent)
            // The bundle key must match the reply RemoteInput's result key, or addResultsToIntent
            // leaves the intent without the typed text.
            RemoteInput.addResultsToIntent(reply.remoteInputs, answer, Bundle().apply { putString("text_reply", "hi all") })
            // Calling onStartCommand directly plays the part of the action firing; the service
            // reads the reply from the intent.
            service.onStartCommand(answer, 0, 2)

            // texts reads the host's current chat as message strings, in order.
            fun texts() = runBlocking { host.manager<ChatManager>().getChatMessages().first() }.map { it.message }
            waitOnMain { texts().size == 2 }
            assertEquals(listOf("hello all", "hi all"), texts())
            // The app's own message has come back from the meeting too.
            val appChat = service.chatInteractor.chatMessages.apply { observeForever {} }
            waitOnMain { appChat.value?.size == 2 }
            // idleMain lets the notification update from the echoed message run before the
            // notification is read.
            idleMain()
            val shown = notifications.allNotifications.single { it.channelId == "meeting_messages" }
            // The received message has no person key, and the reply is shown with the current
            // user's key.
            assertEquals(listOf("hello all" to null, "hi all" to "current_user"),
                NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown)!!.messages.map { it.text.toString() to it.person?.key })
        }
    }
}
