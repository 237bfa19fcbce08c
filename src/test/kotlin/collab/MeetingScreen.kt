/*
 * Drives the real MainActivity through a meeting join to its meeting screen, then hands the parts
 * back as a MeetingScreen. openMeetingScreen binds the conference service, starts the main
 * activity, and can set a navigation target. It then joins on the MeetingServer, waits for the
 * service to start MainActivity again, and delivers that intent to the activity already running.
 * MeetingScreen only gives typed access to that activity and its navigation host.
 */
package collab

import androidx.navigation.fragment.NavHostFragment
import app.meeting2.AttendantConnectionInfo
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.MeetingStatus
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app on its meeting screen: the main screen's controller, the conference service and its connection. */
class MeetingScreen(
    val controller: ActivityController<MainActivity>,
    val service: ConferenceConnectionService,
    val connection: IBinderConferenceConnection
) {
    /**
     * Read through the controller on every access, so it is always the activity the controller
     * holds now.
     */
    val main: MainActivity get() = controller.get()
    /**
     * The cast fails the test if the main layout's host container holds no NavHostFragment.
     */
    val mainHost: NavHostFragment get() = main.supportFragmentManager.findFragmentById(R.id.mainActivityNavHostFragment) as NavHostFragment
}

/**
 * The app from the launcher to the meeting screen: the main screen (agreement accepted) binds the
 * conference service (Robolectric hands bindService its binder); what the join flow hands on after the
 * meeting's log-in (its [target], then the join as attendee 7, Ann) connects on the stand-in, and the
 * service's meeting intent opens the meeting screen.
 */
fun MeetingClients.openMeetingScreen(target: NavigationTarget? = null): MeetingScreen {
    server.trustedByThePlatform()
    val app = RuntimeEnvironment.getApplication()
    // Starts from no meeting component, as a new process does.
    leaveApp()
    val (service, connection) = bindConferenceService()
    val controller = startMain()

    // Set before the join, so the connection already holds the target when the meeting connects.
    target?.let { connection.setNavigationTarget(it) }
    val info = MeetingJoinInfo(MeetingStatus.INITIAL, server.nodeUrl, "http://localhost/123456789", "123456789",
        "Ann", "Weekly", null, null, null, null, true, false, true, false)
    val attendee = AttendantConnectionInfo("123456789", "7", null, false, "Ann", "ann@example.org", null, "attendee", "token", true, false, null)
    connection.joinMeeting(MeetingJoinResult(false, info, attendee))
    // Uses waitOnMain's default 15 s bound, not the 30 s that waitOnMeetingMedia gives.
    waitOnMain { connection.conferenceState.value == ConferenceState.CONNECTED }
    // peek leaves the started intent queued, so the next line can still take it; the loop polls
    // until the service has asked for MainActivity.
    waitOnMain { shadowOf(app).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    // newIntent hands the intent to the activity that is already running (onNewIntent) instead of
    // starting a second one.
    controller.newIntent(shadowOf(app).nextStartedActivity)
    // Runs what handling the intent posted to the main looper before the screen is returned.
    idleMain()
    return MeetingScreen(controller, service, connection)
}
