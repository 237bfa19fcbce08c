/*
 * Runs end-to-end Robolectric tests of the meeting screen, driven through MeetingClients and a
 * local RestServer. Each test publishes Remote Config page addresses as system properties and
 * opens the meeting screen. It then walks the nested navigation hosts down to the stage, waits for
 * the call's audio, and leaves through the foreground notification's leave action. Afterwards it
 * checks the rating state that MainActivityViewModel holds. The finally blocks clear the
 * properties and stop the REST server before use closes the clients, so later tests in the same
 * JVM never see these addresses.
 */
package net.evvotec.anymeeting.meeting.ui.features

import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.NavHostFragment
import app.meeting2.ConferenceState
import collab.MeetingClients
import collab.idleMain
import collab.tap
import collab.openMeetingScreen
import collab.waitOnMain
import config.server.ServerConfig
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.R as CommonR
import net.evvotec.anymeeting.common.ui.dialog.CallRatingDialog
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.ui.features.main.MainActivityViewModel
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.ShadowMeetingAppStart
import stubs.server.RestServer

/**
 * The meeting screen from the start: the main screen binds the conference service; once the join
 * the join flow hands on is connected on the meeting server stand-in, the service sends the main
 * screen the meeting intent, which opens the meeting screen (MeetingHostFragment) with the stage
 * (PagerMeetingFragment) in its own navigation host. Leaving (the meeting notification's leave
 * action) closes it, back on the start screen, which opens the call rating of the connected call on
 * the survey page Remote Config names. A call whose problem was reported from the stage's "more"
 * menu (the in-meeting survey) is rated once: leaving opens no second rating.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MeetingScreenTest {

    @Test
    fun aConnectedJoinOpensTheStageAndLeavingReturnsWithTheCallRating() {
        // Stopped in the finally block below, so it is shut down even when an assertion fails.
        val rest = RestServer().start()
        // The survey address the Remote Config server publishes (its stand-in reads it from this setting).
        val survey = "${ServerConfig.baseUrl}/survey"
        // Set before the meeting opens; the final assertion compares the rating page's URL against
        // this same value.
        System.setProperty("firebase.remoteconfig.surveyBaseUrl", survey)
        MeetingClients().use { clients ->
            try {
                val app = RuntimeEnvironment.getApplication()
                val meeting = clients.openMeetingScreen()
                val main = meeting.main
                val mainHost = meeting.mainHost
                // The outer host sits on the meeting destination; the next lines check that the
                // nested host inside MeetingHostFragment reuses the same destination id, with
                // PagerMeetingFragment as its primary fragment.
                assertEquals(R.id.meetingFragment, mainHost.navController.currentDestination?.id)
                val screen = mainHost.childFragmentManager.primaryNavigationFragment as MeetingHostFragment
                val stageHost = screen.childFragmentManager.findFragmentById(R.id.meetingNavHostFragment) as NavHostFragment
                assertEquals(R.id.meetingFragment, stageHost.navController.currentDestination?.id)
                assertTrue(stageHost.childFragmentManager.primaryNavigationFragment is PagerMeetingFragment)

                // The call's audio (the SIP call the stand-in answers) is up before leaving: the meeting's
                // getChatEnabled is true while it is not.
                val audioDown = meeting.service.meetingConfigInteractor.chatEnabled.apply { observeForever {} }
                // An observer is attached so the LiveData is active while waitOnMain runs the main
                // looper and polls its value until it turns false.
                waitOnMain { audioDown.value == false }
                // The leave action is picked by its title matching the leave_meeting string; first
                // throws if the notification carries no such action.
                val leave = shadowOf(meeting.service).lastForegroundNotification!!.actions.first { it.title == app.getString(R.string.leave_meeting) }
                // Hands the action's saved intent straight to the service, as a tap on the action
                // would, with flags 0 and start id 1.
                meeting.service.onStartCommand(shadowOf(leave.actionIntent).savedIntent, 0, 1)
                // Only once the connection reaches CLOSED is the outer host expected back on
                // startFragment.
                waitOnMain { meeting.connection.conferenceState.value == ConferenceState.CLOSED }
                assertEquals(R.id.startFragment, mainHost.navController.currentDestination?.id)
                // peekContent reads the rating without consuming the event, so the dialog's own
                // handling of it is left as it was.
                val rating = ViewModelProvider(main)[MainActivityViewModel::class.java].callRatingData.value!!.peekContent()!!
                assertTrue(rating.wasConnected)
                // The rating carries the code of the meeting the clients joined.
                assertEquals("123456789", rating.meetingCode)
                // The rating dialog is found by its "Rating" tag; its WebView must have loaded the
                // survey address with a query string appended.
                val ratingPage = (main.supportFragmentManager.findFragmentByTag("Rating") as CallRatingDialog).dialog!!.findViewById<WebView>(CommonR.id.webView)
                assertTrue(shadowOf(ratingPage).lastLoadedUrl.startsWith("$survey?"))
            } finally {
                System.clearProperty("firebase.remoteconfig.surveyBaseUrl")
                rest.stop()
            }
        }
    }

    /**
     * Runs the same leave flow as the test above, after a problem report from the stage's menu.
     */
    @Test
    fun aProblemReportedInTheMeetingIsItsRatingSoLeavingAsksNoOther() {
        val rest = RestServer().start()
        // The report page and the survey page the Remote Config server publishes.
        System.setProperty("firebase.remoteconfig.reportProblemBaseUrl", "${ServerConfig.baseUrl}/report")
        System.setProperty("firebase.remoteconfig.surveyBaseUrl", "${ServerConfig.baseUrl}/survey")
        MeetingClients().use { clients ->
            try {
                val app = RuntimeEnvironment.getApplication()
                val meeting = clients.openMeetingScreen()
                val screen = meeting.mainHost.childFragmentManager.primaryNavigationFragment as MeetingHostFragment
                val stageHost = screen.childFragmentManager.findFragmentById(R.id.meetingNavHostFragment) as NavHostFragment
                // The stage fragment is reached through the same two hosts as in the first test.
                val stage = stageHost.childFragmentManager.primaryNavigationFragment as PagerMeetingFragment
                // The media buttons' "more" menu: "Report a problem" opens the report page.
                stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!.getChildAt(4).tap()
                // Lets the tap on child index 4 of the buttons list show its popup before
                // latestPopupWindow is read.
                idleMain()
                val options = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
                // The option is matched by its shown text; single fails the test if no option, or
                // more than one, carries this text.
                val report = app.getString(R.string.button_problem_report)
                (0 until options.childCount).map(options::getChildAt).single { it.findViewById<TextView>(R.id.text)!!.text.toString() == report }.tap()
                // The report dialog appears only after further main-looper work, so the test polls
                // until a dialog with a WebView exists.
                waitOnMain { ShadowDialog.getLatestDialog()?.findViewById<WebView>(CommonR.id.webView) != null }
                assertTrue(shadowOf(ShadowDialog.getLatestDialog().findViewById<WebView>(CommonR.id.webView)).lastLoadedUrl.startsWith("${ServerConfig.baseUrl}/report?"))
                // The report dialog is closed before the leave flow starts.
                ShadowDialog.getLatestDialog().dismiss()

                val audioDown = meeting.service.meetingConfigInteractor.chatEnabled.apply { observeForever {} }
                waitOnMain { audioDown.value == false }
                val leave = shadowOf(meeting.service).lastForegroundNotification!!.actions.first { it.title == app.getString(R.string.leave_meeting) }
                meeting.service.onStartCommand(shadowOf(leave.actionIntent).savedIntent, 0, 1)
                waitOnMain { meeting.connection.conferenceState.value == ConferenceState.CLOSED }
                val rating = ViewModelProvider(meeting.main)[MainActivityViewModel::class.java].callRatingData
                // Waiting for this meeting's code in the rating data shows that the leave flow
                // produced its rating event before the dialog is checked.
                waitOnMain { rating.value?.peekContent()?.meetingCode == "123456789" }
                // One more idle lets any pending fragment transaction commit, so a rating dialog
                // about to be shown would already be in the fragment manager.
                idleMain()
                assertNull(meeting.main.supportFragmentManager.findFragmentByTag("Rating"))
            } finally {
                System.clearProperty("firebase.remoteconfig.reportProblemBaseUrl")
                System.clearProperty("firebase.remoteconfig.surveyBaseUrl")
                rest.stop()
            }
        }
    }
}
