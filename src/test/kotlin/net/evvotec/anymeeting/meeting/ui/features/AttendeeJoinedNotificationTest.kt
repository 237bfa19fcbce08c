/*
 * Drives the stage's in-meeting notifications with real meeting clients. The first test opens the
 * meeting screen and reaches the stage fragment through two nested navigation hosts. It then lets
 * a second attendee join and reads the container's text, and watches the stage's
 * PagerMeetingViewModel notifications while the service gets a microphone-unmute command. The
 * second test makes Ann host of a locked meeting and has attendees ask to join. It accepts some of
 * them from the attendee panel and checks the waiting count the stage's notice gives. Both tests
 * move the main looper on by a second per retry, so notification timers advance.
 */
package net.evvotec.anymeeting.meeting.ui.features

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.meeting.notification.MeetingNotification
import collab.MeetingClients
import collab.RunningMeeting
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.openMeetingScreen
import collab.openPanel
import collab.requestRow
import collab.showMeetingStage
import collab.tap
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.pager.view.NotificationsContainer
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.serverdata.newmeeting.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.RestServer
import java.time.Duration

/**
 * In-meeting notification of an attendee joining: another attendee joins the meeting on the stand-in,
 * and the stage's notifications show who joined, once: a later notice of another kind (the
 * microphone turned on from the meeting notification) comes alone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class AttendeeJoinedNotificationTest {

    @Test
    fun anAttendeeJoiningIsShownOnTheStageOnce() {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                val meeting = clients.openMeetingScreen()
                // The stage is the primary fragment of the meeting host's nested NavHostFragment,
                // which is itself the primary fragment of the main host.
                val screen = meeting.mainHost.childFragmentManager.primaryNavigationFragment as MeetingHostFragment
                val stage = (screen.childFragmentManager.findFragmentById(R.id.meetingNavHostFragment) as NavHostFragment)
                    .childFragmentManager.primaryNavigationFragment!!
                val notifications = stage.requireView().findViewById<NotificationsContainer>(R.id.notificationsContainer)!!

                // Attendee 2 joins the same meeting through the clients, outside the app.
                clients.join("123456789", 2)
                // Each notification stays its while on the stage (the mute state's first), then the next shows.
                waitOnMain {
                    // Each retry moves the clock on by a second, so queued notifications can take
                    // their turn.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    notifications.findViewById<TextView>(R.id.text)?.text?.toString() == "User 2 joined"
                }

                // ViewModelProvider on the stage returns the view model already made for it, so
                // this is the same live data the container shows.
                val stageNotices = ViewModelProvider(stage)[PagerMeetingViewModel::class.java].notifications
                val shown = mutableListOf<MeetingNotification.NotificationType>()
                stageNotices.observeForever { it?.let { shown += it.type } }
                // observeForever delivers the current value at once, so the list is cleared after
                // registering and counts only notices from the unmute on.
                shown.clear()
                val app = RuntimeEnvironment.getApplication()
                // The service gets ACTION_MIC_UNMUTE straight through onStartCommand, with flags 0
                // and start id 2.
                meeting.service.onStartCommand(Intent(app, ConferenceConnectionService::class.java).setAction("ACTION_MIC_UNMUTE"), 0, 2)
                waitOnMain {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    // VOLUME must have been posted and the live data must be null again, meaning
                    // the queue has run out.
                    MeetingNotification.NotificationType.VOLUME in shown && stageNotices.value == null
                }
                // No attendee-list notice was posted after the unmute, so the join was shown only
                // once.
                assertFalse(MeetingNotification.NotificationType.ATTENDEE_LIST_CHANGE in shown)
            } finally {
                rest.stop()
            }
        }
    }

    /**
     * The host of a locked meeting lets in two of the three who asked to join, from the attendee
     * panel; once it is closed, a fourth asks: the stage's join-request notice shows the two waiting.
     */
    @Test
    fun aJoinRequestAfterSomeAreAcceptedIsShownOnTheStage() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            // Ann joins as attendee 7 with type host; the meeting is locked after that, so later
            // joiners wait.
            clients.joinApp("123456789", "7", "Ann", type = "host")
            clients.server.meeting("123456789").locked = true
            val (_, stage) = showMeetingStage()
            try {
                val notifications = stage.requireView().findViewById<NotificationsContainer>(R.id.notificationsContainer)!!
                // Reads the container's subtitle, moving the clock on by a second per retry.
                fun noticeShows(text: String) = waitOnMain {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    notifications.findViewById<TextView>(R.id.subtitle)?.text?.toString() == text
                }
                // awaitRunning = false keeps the constructor from waiting for these joins; ids 8
                // to 10 give three waiting requests.
                for (id in 8L..10L) RunningMeeting(clients, app, "123456789", id, awaitRunning = false)
                noticeShows("3 people want to join the meeting")

                // openPanel opens the attendee panel from the stage and returns its fragment.
                val list = stage.openPanel<AttendeeFragment>(R.id.attendees).requireView().findViewById<RecyclerView>(R.id.attendeeList)!!
                for (id in 8L..9L) {
                    // Rows are found by an e-mail built from the id, and each is waited for since
                    // the list fills in later.
                    waitOnMain { list.requestRow("u$id@example.org") != null }
                    list.requestRow("u$id@example.org")!!.findViewById<View>(R.id.accept)!!.tap()
                    // An acceptance counts once the server lists the id among the meeting's
                    // attendees, before the next row is tapped.
                    waitOnMain { clients.server.meeting("123456789").attendees.containsKey(id) }
                }
                // Back closes the panel, and idling lets the stage settle before the next request.
                stage.requireActivity().onBackPressedDispatcher.onBackPressed()
                idleMain()

                // Attendee 11 asks after the panel is closed; with 8 and 9 let in, 10 and 11 are
                // the two still waiting.
                RunningMeeting(clients, app, "123456789", 11, awaitRunning = false)
                noticeShows("2 people want to join the meeting")
            } finally {
                leaveApp()
            }
        }
    }
}
