package net.evvotec.anymeeting.meeting.ui.features

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.meeting.di.MeetingDependencyHolder
import app.meeting2.AttendantConnectionInfo
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.MeetingStatus
import collab.MeetingClients
import collab.idleMain
import collab.leaveApp
import collab.trustedByThePlatform
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * A meeting error as an alert: the host removes the attendee from the meeting on the stand-in; the
 * meeting ends with the KICKED error, the service hands the main screen the join screen with the
 * error, and the join screen shows it in the common alert dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MeetingErrorAlertTest {

    @Test
    fun beingRemovedByTheHostEndsTheMeetingWithItsAlert() {
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                clients.server.trustedByThePlatform()
                val app = RuntimeEnvironment.getApplication()
                leaveApp()
                MeetingDependencyHolder.init(app)
                val service = Robolectric.buildService(ConferenceConnectionService::class.java).create().get()
                val binder = service.onBind(Intent(app, ConferenceConnectionService::class.java))
                shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ConferenceConnectionService::class.java), binder)
                val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
                val main = controller.get()
                idleMain()
                shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
                idleMain()

                // What the join screen's log-in hands on: its target, then the join.
                val connection = binder as IBinderConferenceConnection
                connection.setNavigationTarget(NavigationTarget.JOIN)
                val info = MeetingJoinInfo(MeetingStatus.INITIAL, clients.server.nodeUrl, "http://localhost/123456789", "123456789",
                    "Ann", "Weekly", null, null, null, null, true, false, true, false)
                val attendee = AttendantConnectionInfo("123456789", "7", null, false, "Ann", "ann@example.org", null, "attendee", "token", true, false, null)
                connection.joinMeeting(MeetingJoinResult(false, info, attendee))
                waitOnMain { connection.conferenceState.value == ConferenceState.CONNECTED }
                waitOnMain { shadowOf(app).peekNextStartedActivity() != null }
                controller.newIntent(shadowOf(app).nextStartedActivity)
                idleMain()

                clients.server.kick("123456789", 7)
                waitOnMain { shadowOf(app).peekNextStartedActivity()?.hasExtra("join_error") == true }
                controller.newIntent(shadowOf(app).nextStartedActivity)
                waitOnMain { ShadowDialog.getLatestDialog() is AlertDialog }

                val mainHost = main.supportFragmentManager.findFragmentById(R.id.mainActivityNavHostFragment) as NavHostFragment
                assertEquals(R.id.joinFragment, mainHost.navController.currentDestination?.id)
                val alert = ShadowDialog.getLatestDialog() as AlertDialog
                assertEquals(app.getString(R.string.error_kicked_by_host), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
            } finally {
                rest.stop()
            }
        }
    }
}
