/*
 * Runs Robolectric tests of the stage's chat panel. inMeeting joins the app as attendee 7 and two
 * RunningMeeting clients as 8 and 9, and waits for every side's chat history. It then shows the
 * stage, hands it with both clients to the test body, and leaves in finally. Small helpers drive
 * the UI: openChat and chooseBob open the panel or pick a recipient, send types and taps send, and
 * texts reads the list rows. What the other clients got is read back from their ChatManager with
 * awaitTexts. Changes to the meeting's rules arrive as MeetingSecuritySettings sent by a remote
 * client.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.meeting.notification.MeetingNotification
import app.text2.ResourceText2
import app.call.media.MeetingSecuritySettings
import app.chat.continuations.ChatManager
import app.network.SettingsManager2
import chat.ChatMessageToSend
import collab.MeetingClients
import collab.MeetingStage
import collab.RunningMeeting
import collab.idleMain
import collab.awaitAppChatHistory
import collab.joinApp
import collab.leaveApp
import collab.openPanel
import collab.panel
import collab.showMeetingStage
import collab.tap
import collab.waitOnMain
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.ui.features.chatrecipients.MeetingChatRecipientsFragment
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.TabImageView
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import start.ShadowMeetingAppStart

/**
 * The chat panel of the meeting stage, opened by the stage's chat tab in the app's own meeting on
 * the stand-in: what is typed and sent reaches the other attendees through the server's relay; a
 * message to a recipient chosen in the recipients list reaches only that attendee (one who has left
 * gets none, and the notice names them); a blank message is not sent; a restored panel lists the chat again; the host turning the chat off hides the entry and the panel says so. The stage's chat tab shows its alert for another attendee's message until the chat opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class ChatPanelTest {

    @Test
    fun messageSentFromThePanelReachesEveryone() = inMeeting { stage, bob, carol ->
        val chat = openChat(stage)
        send(chat, "hello all")

        // awaitTexts(1) returns once one message has arrived, or with whatever is there after 15
        // s.
        assertEquals(listOf("hello all"), bob.awaitTexts(1))
        assertEquals(listOf("hello all"), carol.awaitTexts(1))
    }

    @Test
    fun messageToTheChosenRecipientReachesOnlyThatAttendee() = inMeeting { stage, bob, carol ->
        val chat = chooseBob(stage)
        assertEquals("User 8", chat.requireView().findViewById<TextView>(R.id.recipientNameLabel)!!.text.toString())
        send(chat, "just for Bob")
        // Everyone again, from the recipients list.
        chat.requireView().findViewById<View>(R.id.selectNewRecipientArea)!!.tap()
        idleMain()
        val everyone = stage.panel<MeetingChatRecipientsFragment>()
        // Tapping row 0 returns to the chat panel with everyone as recipient, so the next send
        // takes the panel fresh from stage.panel().
        everyone.requireView().findViewById<RecyclerView>(R.id.recipientsList)!!.getChildAt(0).tap()
        idleMain()
        send(stage.panel(), "and all")

        // Attendee 8 gets both messages in send order; attendee 9 gets only the one sent to
        // everyone.
        assertEquals(listOf("just for Bob", "and all"), bob.awaitTexts(2))
        assertEquals(listOf("and all"), carol.awaitTexts(1))
    }

    @Test
    fun aPrivateMessageToAnAttendeeWhoLeftIsNotSentAndTheNoticeNamesThem() = inMeeting { stage, bob, _ ->
        val pager = ViewModelProvider(stage)[PagerMeetingViewModel::class.java]
        val notices = mutableListOf<String>()
        pager.notifications.observeForever { n ->
            if (n?.type == MeetingNotification.NotificationType.PRIVATE_CHAT_MESSAGE_ERROR) notices += (n.data as ResourceText2).resolve(stage.requireContext())
        }
        val chat = chooseBob(stage)
        // The wait below holds until the state store's notifications are present and none of them
        // names attendee 8; a null value keeps it waiting.
        bob.session.quitMeeting(false)
        waitOnMain { pager.meetingStateStore.notifications.value?.none { it.attendantId == "8" } == true }
        send(chat, "just for Bob")

        // Each poll advances the main looper's clock by one second, so delayed posts get to run;
        // the loop ends once a notice has been collected.
        waitOnMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            notices.isNotEmpty()
        }
        // Exactly one notice arrives, naming the attendee who left.
        assertEquals(listOf("User 8 has left the meeting, so your private message was not sent"), notices)
    }

    @Test
    fun panelListsAnotherAttendeesMessageAndItsOwn() = inMeeting { stage, bob, _ ->
        val (chat, list) = openChatOnBobsHello(stage, bob)
        send(chat, "hi from Ann")
        // The own message is counted only once it is in the list, so the wait covers its round
        // trip through the server.
        waitOnMain { list.texts(R.id.messageText).size == 2 }

        assertEquals(listOf("hi from Bob", "hi from Ann"), list.texts(R.id.messageText))
        // Bob's names its sender; the own one, as the node sends it back, is drawn as sent to everyone.
        assertEquals(listOf("User 8", chat.getString(R.string.meeting_chat_send_to_everyone)), list.texts(R.id.attendeeName))
    }

    @Test
    fun tapOnAMessagesNameChoosesItsSenderOnlyWhilePrivateChatIsAllowed() = inMeeting { stage, bob, carol ->
        val (chat, list) = openChatOnBobsHello(stage, bob)
        // A lambda rather than a value, so each call looks up row 0's name view again after the
        // row may have been rebound.
        val name = { list.getChildAt(0).findViewById<TextView>(R.id.attendeeName)!! }
        name().tap()
        idleMain()
        // While private chat is not allowed, the tap leaves the private recipient board hidden.
        assertEquals(false, chat.requireView().findViewById<View>(R.id.privateRecipientBoard)!!.isVisible)

        // Attendee 8 sends settings that allow private chat; the name becomes enabled once the app
        // applies them.
        runBlocking { bob.manager<SettingsManager2>().sendSettings(MeetingSecuritySettings(canUseMeetingPrivateChat = true)) }
        waitOnMain { name().isEnabled }
        name().tap()
        idleMain()
        assertEquals("User 8", chat.requireView().findViewById<TextView>(R.id.recipientNameLabel)!!.text.toString())
        // Two sends check that the chosen recipient stays chosen after a message goes out.
        send(chat, "just for Bob")
        send(chat, "and only Bob")

        // Attendee 8's list starts with its own hello; attendee 9 sees only that hello.
        assertEquals(listOf("hi from Bob", "just for Bob", "and only Bob"), bob.awaitTexts(3))
        assertEquals(listOf("hi from Bob"), carol.awaitTexts(1))
    }

    @Test
    fun theChatTabShowsItsAlertForAnotherAttendeesMessageUntilTheChatOpens() = inMeeting { stage, bob, _ ->
        val tab = stage.requireView().findViewById<TabImageView>(R.id.chat)!!
        // The chat tab is enabled once the meeting's security settings, asked for when the audio bridge is up, allow chat.
        waitOnMain { tab.isEnabled && !tab.displayAsAlert }
        // Sent straight from attendee 8's ChatManager, with no UI involved.
        runBlocking { bob.manager<ChatManager>().sendMessage(ChatMessageToSend("hi from Bob", 0L, null, null)) }
        waitOnMain { tab.displayAsAlert }
        openChat(stage)
        // The alert clears once the chat panel is open.
        waitOnMain { !tab.displayAsAlert }
    }

    @Test
    fun theHostTurningTheChatOffHidesTheEntryAndSaysSo() = inMeeting { stage, bob, _ ->
        val chat = openChat(stage)
        val entry = chat.requireView().findViewById<View>(R.id.editorLayout)!!
        waitOnMain { entry.isVisible }
        // Attendee 8 turns chat off for the meeting.
        runBlocking { bob.manager<SettingsManager2>().sendSettings(MeetingSecuritySettings(canUseChat = false)) }
        waitOnMain { !entry.isVisible }

        // The toast must carry the chat-disabled text.
        assertEquals(chat.getString(R.string.meeting_chat_disabled_security), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blankMessageIsNotSent() = inMeeting { stage, bob, _ ->
        val chat = openChat(stage)
        send(chat, "   ")
        // The blank text is still in the field, showing that send did nothing; the next send
        // replaces it.
        assertEquals("   ", chat.requireView().findViewById<EditText>(R.id.chatEntryFieldEditText)!!.text.toString())
        send(chat, "after the blank one")

        // Only the non-blank message reaches attendee 8.
        assertEquals(listOf("after the blank one"), bob.awaitTexts(1))
    }

    /** The screen recreated (a rotation): the chat panel the stage restores lists the chat again. */
    @Test
    fun theRestoredChatPanelListsTheChatAfterTheScreenIsRecreated() = inMeeting { stage, bob, _ ->
        openChatOnBobsHello(stage, bob)
        // recreate rebuilds the activity, so the restored PagerMeetingFragment is a new instance
        // and is looked up in the new activity's fragment manager.
        screen.controller.recreate()
        idleMain()
        val restored = screen.controller.get().supportFragmentManager.fragments.filterIsInstance<PagerMeetingFragment>().single()
        val list = restored.panel<MeetingChatFragment>().requireView().findViewById<RecyclerView>(R.id.messagesList)!!
        // A single item means the hello sent before the recreation is listed again.
        waitOnMain { list.adapter!!.itemCount == 1 }
    }

    /**
     * Assigned in inMeeting before the test body runs, so the recreation test can reach the
     * activity controller.
     */
    private lateinit var screen: MeetingStage

    private fun inMeeting(test: (PagerMeetingFragment, RunningMeeting, RunningMeeting) -> Unit) {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            // The app joins first: a later attendee's list is loaded only with the audio bridge,
            // while add-attendee names each one who joins after.
            val service = clients.joinApp("123456789", "7", "Ann")
            val bob = RunningMeeting(clients, app, "123456789", 8)
            val carol = RunningMeeting(clients, app, "123456789", 9)
            // Every side's history is awaited before the stage is shown, so no message from the
            // test races a history load.
            clients.awaitAppChatHistory(service, "7")
            listOf(bob, carol).forEach { it.awaitChatHistory() }
            screen = showMeetingStage()
            val stage = screen.stage
            try {
                test(stage, bob, carol)
            } finally {
                leaveApp()
            }
        }
    }

    /**
     * openPanel taps the stage's chat tab and returns the chat fragment it shows.
     */
    private fun openChat(stage: PagerMeetingFragment) = stage.openPanel<MeetingChatFragment>(R.id.chat)

    /** The chat panel once Bob is chosen in its recipients list. */
    private fun chooseBob(stage: PagerMeetingFragment): MeetingChatFragment {
        openChat(stage).requireView().findViewById<View>(R.id.selectNewRecipientArea)!!.tap()
        idleMain()
        val list = stage.panel<MeetingChatRecipientsFragment>().requireView().findViewById<RecyclerView>(R.id.recipientsList)!!
        // Row 0 is everyone; the rows of the others follow as the meeting names them.
        waitOnMain { list.findBobRow() != null }
        list.findBobRow()!!.tap()
        idleMain()
        // Picking a recipient brings the chat panel back, so it is read again from the stage.
        return stage.panel()
    }

    /** The chat panel and its message list, once the list shows Bob's "hi from Bob". */
    private fun openChatOnBobsHello(stage: PagerMeetingFragment, bob: RunningMeeting): Pair<MeetingChatFragment, RecyclerView> {
        val chat = openChat(stage)
        runBlocking { bob.manager<ChatManager>().sendMessage(ChatMessageToSend("hi from Bob", 0L, null, null)) }
        val list = chat.requireView().findViewById<RecyclerView>(R.id.messagesList)!!
        waitOnMain { list.texts(R.id.messageText) == listOf("hi from Bob") }
        return chat to list
    }

    private fun send(chat: MeetingChatFragment, text: String) {
        // The text is set directly, then send is tapped; idleMain lets the click handler run
        // before the caller checks anything.
        chat.requireView().findViewById<EditText>(R.id.chatEntryFieldEditText)!!.setText(text)
        chat.requireView().findViewById<View>(R.id.sendButton)!!.tap()
        idleMain()
    }

    /**
     * Searches only the rows currently laid out; a row whose name starts with "User 8" matches.
     */
    private fun RecyclerView.findBobRow(): View? = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.attendeeName)?.text?.startsWith("User 8") == true }

    /** The given text of each row the list shows, oldest first (the newest is at position 0). */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it) }
        .sortedByDescending { getChildAdapterPosition(it) }.map { it.findViewById<TextView>(id)!!.text.toString() }

    /** The texts this attendee got, once there are [count] (or what it got in 15 s). */
    private fun RunningMeeting.awaitTexts(count: Int) = runBlocking {
        // first { it.size == count } waits for exactly count messages; on timeout the current list
        // is taken instead, so a shortfall fails the assertion rather than hanging.
        val messages = manager<ChatManager>().getChatMessages()
        (withTimeoutOrNull(15_000) { messages.first { it.size == count } } ?: messages.first()).map { it.message }
    }
}
