package net.evvotec.anymeeting.meeting.ui.features

import android.os.Looper
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import collab.MeetingClients
import collab.openMeetingScreen
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.ui.features.pager.view.NotificationsContainer
import net.serverdata.newmeeting.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.RestServer
import java.time.Duration

/**
 * In-meeting notification of an attendee joining: another attendee joins the meeting on the stand-in,
 * and the stage's notifications show who joined.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class AttendeeJoinedNotificationTest {

    @Test
    fun anAttendeeJoiningIsShownOnTheStage() {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                val meeting = clients.openMeetingScreen()
                val screen = meeting.mainHost.childFragmentManager.primaryNavigationFragment as MeetingHostFragment
                val stage = (screen.childFragmentManager.findFragmentById(R.id.meetingNavHostFragment) as NavHostFragment)
                    .childFragmentManager.primaryNavigationFragment!!
                val notifications = stage.requireView().findViewById<NotificationsContainer>(R.id.notificationsContainer)!!

                clients.join("123456789", 2)
                // Each notification stays its while on the stage (the mute state's first), then the next shows.
                waitOnMain {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    notifications.findViewById<TextView>(R.id.text)?.text?.toString() == "User 2 joined"
                }
            } finally {
                rest.stop()
            }
        }
    }
}
