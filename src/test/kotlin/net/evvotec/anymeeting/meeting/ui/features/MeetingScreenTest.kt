package net.evvotec.anymeeting.meeting.ui.features

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.meeting.di.MeetingDependencyHolder
import app.meeting2.AttendantConnectionInfo
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.MeetingStatus
import collab.MeetingClients
import config.server.ServerConfig
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.R as CommonR
import net.evvotec.anymeeting.common.ui.dialog.CallRatingDialog
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.features.main.MainActivityViewModel
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.RestServer
import stubs.server.meeting.MeetingServer
import collab.idleMain
import collab.leaveApp
import collab.trustedByThePlatform
import collab.waitOnMain

/**
 * The meeting screen from the start: the main screen binds the conference service; once the join
 * the join flow hands on is connected on the meeting server stand-in, the service sends the main
 * screen the meeting intent, which opens the meeting screen (MeetingHostFragment) with the stage
 * (PagerMeetingFragment) in its own navigation host. Leaving (the meeting notification's leave
 * action) closes it, back on the start screen, which opens the call rating of the connected call on
 * the survey page Remote Config names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MeetingScreenTest {

    @Test
    fun aConnectedJoinOpensTheStageAndLeavingReturnsWithTheCallRating() {
        val rest = RestServer().start()
        // The survey address the Remote Config server publishes (its stand-in reads it from this setting).
        val survey = "${ServerConfig.baseUrl}/survey"
        System.setProperty("firebase.remoteconfig.surveyBaseUrl", survey)
        MeetingClients().use { clients ->
            try {
                clients.server.trustedByThePlatform()
                val app = RuntimeEnvironment.getApplication()
                // The service the main screen binds (Robolectric hands bindService this binder). The
                // meeting component is kept once a process: the stage test in this sandbox built one on its screen.
                leaveApp()
                MeetingDependencyHolder.init(app)
                val service = Robolectric.buildService(ConferenceConnectionService::class.java).create().get()
                val binder = service.onBind(Intent(app, ConferenceConnectionService::class.java))
                shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ConferenceConnectionService::class.java), binder)

                val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
                val main = controller.get()
                idleMain()
                shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
                idleMain()

                // What the join flow hands on after the meeting's log-in.
                val connection = binder as IBinderConferenceConnection
                val info = MeetingJoinInfo(MeetingStatus.INITIAL, clients.server.nodeUrl, "http://localhost/123456789", "123456789",
                    "Ann", "Weekly", null, null, null, null, true, false, true, false)
                val attendee = AttendantConnectionInfo("123456789", "7", null, false, "Ann", "ann@example.org", null, "attendee", "token", true, false, null)
                connection.joinMeeting(MeetingJoinResult(false, info, attendee))
                waitOnMain { connection.conferenceState.value == ConferenceState.CONNECTED }
                waitOnMain { shadowOf(app).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
                controller.newIntent(shadowOf(app).nextStartedActivity)
                idleMain()

                val mainHost = main.supportFragmentManager.findFragmentById(R.id.mainActivityNavHostFragment) as NavHostFragment
                assertEquals(R.id.meetingFragment, mainHost.navController.currentDestination?.id)
                val screen = mainHost.childFragmentManager.primaryNavigationFragment as MeetingHostFragment
                val stageHost = screen.childFragmentManager.findFragmentById(R.id.meetingNavHostFragment) as NavHostFragment
                assertEquals(R.id.meetingFragment, stageHost.navController.currentDestination?.id)
                assertTrue(stageHost.childFragmentManager.primaryNavigationFragment is PagerMeetingFragment)

                val leave = shadowOf(service).lastForegroundNotification!!.actions.first { it.title == app.getString(R.string.leave_meeting) }
                service.onStartCommand(shadowOf(leave.actionIntent).savedIntent, 0, 1)
                waitOnMain { connection.conferenceState.value == ConferenceState.CLOSED }
                assertEquals(R.id.startFragment, mainHost.navController.currentDestination?.id)
                val rating = ViewModelProvider(main)[MainActivityViewModel::class.java].callRatingData.value!!.peekContent()!!
                assertTrue(rating.wasConnected)
                assertEquals("123456789", rating.meetingCode)
                val ratingPage = (main.supportFragmentManager.findFragmentByTag("Rating") as CallRatingDialog).dialog!!.findViewById<WebView>(CommonR.id.webView)
                assertTrue(shadowOf(ratingPage).lastLoadedUrl.startsWith("$survey?"))
            } finally {
                System.clearProperty("firebase.remoteconfig.surveyBaseUrl")
                rest.stop()
            }
        }
    }
}
