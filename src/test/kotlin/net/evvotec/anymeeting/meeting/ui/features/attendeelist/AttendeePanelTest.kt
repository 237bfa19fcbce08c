/*
 * Runs Robolectric tests of the stage's attendee panel, with the app joined as host through
 * MeetingClients and other clients joined as RunningMeeting. Each test joins the app first, shows
 * the stage, and opens the panel from its tab. It then taps rows and dialogs, idling the main
 * looper after each tap so dialogs and state updates land. Outcomes are checked both in the list
 * and on the far side: the remote attendee's AttendeeManager, the events the server received, or
 * the server's meeting state. leaveApp in finally ends the app's meeting before use closes the
 * clients.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import attendee2.AttendeeManager
import collab.MeetingClients
import collab.RunningMeeting
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.openPanel
import collab.requestRow
import collab.showMeetingStage
import collab.tap
import collab.await
import collab.waitOnMain
import collab.waitOnMeetingMedia
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.ui.features.chat.MeetingChatFragment
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.ShadowMeetingAppStart

/**
 * The attendees panel of the meeting stage, opened by the stage's attendee tab, with the app as the
 * meeting's host on the stand-in: once the other attendee's audio is up (the node tells its
 * connectivity), its row is active with its mic; the host mutes it with the mic and its
 * confirmation (a tap on the muted attendee's mic then addresses the chat to it), then removes it
 * from its row's sheet and the confirmation. In a locked meeting the host answers the join requests
 * the list shows: accepted, the guest's meeting runs; declined, the guest leaves the node's lobby.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class AttendeePanelTest {

    @Test
    fun hostMutesAndRemovesTheAttendeeFromTheList() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            // Joined as host, since both tests act on the other attendees as the meeting's host.
            clients.joinApp("123456789", "7", "Ann", type = "host")
            // A second client joins as attendee 8; its row is found by the name "User 8".
            val bob = RunningMeeting(clients, app, "123456789", 8)
            val (_, stage) = showMeetingStage()
            try {
                // openPanel taps the stage's attendee tab and returns the panel fragment it shows.
                val panel = stage.openPanel<AttendeeFragment>(R.id.attendees)
                var list = panel.requireView().findViewById<RecyclerView>(R.id.attendeeList)!!
                // Bob's row shows his microphone once his audio is connected: a media step.
                waitOnMeetingMedia { list.bobRow()?.let { it.isEnabled && it.findViewById<View>(R.id.microphoneButton)!!.isShown } == true }

                // The mic tap opens a confirmation; android.R.id.button1 is the dialog's positive
                // button.
                list.bobRow()!!.findViewById<View>(R.id.microphoneButton)!!.tap()
                idleMain()
                ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1)!!.tap()
                idleMain()
                // The mute is confirmed on the remote side: attendee 8's own manager must report
                // it as self-muted.
                bob.manager<AttendeeManager>().observeAttendees().await { l -> l.any { it.attendantId == "8" && it.isSelfMuted } }
                // A muted attendee's mic, tapped by the host, addresses the chat to that attendee.
                waitOnMain { list.bobRow()?.findViewById<View>(R.id.microphoneButton)?.isSelected == false }
                // Once muted, the same mic button addresses the chat instead, checked through the
                // chat panel's recipient label.
                list.bobRow()!!.findViewById<View>(R.id.microphoneButton)!!.tap()
                idleMain()
                val chat = stage.openPanel<MeetingChatFragment>(R.id.chat)
                assertEquals("User 8", chat.requireView().findViewById<TextView>(R.id.recipientNameLabel)!!.text.toString())
                // Reopening the panel builds a new view, so the RecyclerView is looked up again
                // rather than reused.
                list = stage.openPanel<AttendeeFragment>(R.id.attendees).requireView().findViewById(R.id.attendeeList)!!
                waitOnMain { list.bobRow() != null }

                // A tap on the row opens its sheet; removeItem there opens a confirmation,
                // accepted again with button1.
                list.bobRow()!!.tap()
                idleMain()
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.removeItem)!!.tap()
                idleMain()
                ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1)!!.tap()
                idleMain()
                // awaitReceived waits for an event with the kick-attendee prefix and returns it
                // whole for comparison.
                assertEquals("client-event:kick-attendee:7", clients.server.awaitReceived("client-event:kick-attendee"))
                // The row disappears only once the removal has gone through.
                waitOnMain { list.bobRow() == null }
            } finally {
                leaveApp()
            }
        }
    }

    @Test
    fun hostAcceptsAndDeclinesJoinRequestsFromTheList() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            clients.joinApp("123456789", "7", "Ann", type = "host")
            // The meeting is locked before any guest joins, so each join shows up as a request in
            // the list.
            clients.server.meeting("123456789").locked = true
            val (_, stage) = showMeetingStage()
            try {
                val list = stage.openPanel<AttendeeFragment>(R.id.attendees).requireView().findViewById<RecyclerView>(R.id.attendeeList)!!
                // awaitRunning = false returns while the join still waits; this client is awaited
                // only after its request is accepted.
                val bob = RunningMeeting(clients, app, "123456789", 8, awaitRunning = false)
                // The second guest is not kept, since it is declined and never runs.
                RunningMeeting(clients, app, "123456789", 9, awaitRunning = false)
                // requestRow finds a row by the guest's address; both rows must be present before
                // either is answered.
                waitOnMain { list.requestRow("u8@example.org") != null && list.requestRow("u9@example.org") != null }

                list.requestRow("u8@example.org")!!.findViewById<View>(R.id.accept)!!.tap()
                // The app's answer goes out from the main looper, which this wait runs.
                waitOnMain { clients.server.meeting("123456789").attendees.containsKey(8L) }
                bob.awaitRunning()
                list.requestRow("u9@example.org")!!.findViewById<View>(R.id.decline)!!.tap()
                idleMain()
                // Declined, Carol leaves the node's lobby without joining.
                waitOnMain { clients.server.meeting("123456789").lobby.isEmpty() }
                // The declined guest never reaches the attendee map.
                assertEquals(false, clients.server.meeting("123456789").attendees.containsKey(9L))
                // Both request rows are gone once they have been answered.
                waitOnMain { list.requestRow("u8@example.org") == null && list.requestRow("u9@example.org") == null }
            } finally {
                leaveApp()
            }
        }
    }

    /**
     * Only rows currently laid out are searched, so the row must be on screen; startsWith also
     * matches a name followed by more text.
     */
    private fun RecyclerView.bobRow(): View? = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.attendeeName)?.text?.startsWith("User 8") == true }
}
