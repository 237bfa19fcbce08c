/*
 * Helpers that put the app itself into a meeting on the MeetingServer, and that clear process-wide
 * state between tests. joinApp first calls leaveApp, then binds the conference service, waits on
 * the main looper for the observer to hand over the connection, and joins. leaveApp quits the
 * meeting and clears the meeting component by reflection, and newProcess also clears the join and
 * calendar components. All waiting pumps the main looper in 100 ms steps through waitOnMain, with
 * a 30 s bound for media steps.
 */
package collab

import android.os.Looper
import app.meeting.di.MeetingDependencyHolder
import app.meeting2.AttendantConnectionInfo
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.MeetingStatus
import calendar.dependencies.CalendarComponentHolder
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.meeting.MeetingServer
import java.io.File
import java.security.KeyStore

/**
 * The app itself in a meeting on the stand-in, as the meeting screen joins it: the meeting component,
 * then the conference service bound through the connection observer, which joins as [attendee]; returns the service.
 * The meeting component (MeetingDependencyHolder) lives as long as the process: each test starts
 * with none, as a new process does.
 */
fun MeetingClients.joinApp(meeting: String, attendee: String, name: String, type: String = "attendee"): ConferenceConnectionService {
    val app = RuntimeEnvironment.getApplication()
    // Done before the service is bound, so the trust-store properties already point at the
    // server's certificate when the app's HTTP client reads the platform store.
    server.trustedByThePlatform()
    // Clears any meeting component an earlier join left behind, so this join starts from none.
    leaveApp()
    val (service, _) = bindConferenceService()
    val observer = ConferenceServiceConnectionObserver()
    observer.observeForever(app)
    // The observer's connection arrives through the main looper, so the looper is idled before
    // service.value is read; the !! fails the test if nothing has arrived by then.
    idleMain()
    val connection = observer.service.value!!
    val info = MeetingJoinInfo(MeetingStatus.INITIAL, server.nodeUrl, "http://localhost/$meeting", meeting,
        name, "Weekly", null, null, null, null, true, false, true, false)
    val login = AttendantConnectionInfo(meeting, attendee, null, false, name, "$attendee@example.org", null, type, "token", true, false, null)
    connection.joinMeeting(MeetingJoinResult(false, info, login))
    // Returns only once the conference state is CONNECTED; otherwise waitOnMain fails the test
    // after 30 s.
    waitOnMeetingMedia { connection.conferenceState.value == ConferenceState.CONNECTED }
    return service
}

/** As RunningMeeting.awaitChatHistory, for the app's meeting ([service]) joined as [attendee]: its requests go out from the main looper. */
fun MeetingClients.awaitAppChatHistory(service: ConferenceConnectionService, attendee: String) {
    waitOnMeetingMedia { "client-event:chat-history:$attendee" in server.received }
    // apply returns the loading state itself. The empty observer keeps it observed, so its value
    // follows the interactor while the main looper runs.
    val loading = service.chatInteractor.loadingState.apply { observeForever {} }
    // Only false ends the wait, so a value not yet set (null) keeps waiting, like true does.
    waitOnMain { loading.value == false }
}

/** The app quits its meeting (as the notification's quit does), then the process ends: the meeting component goes with it. */
fun leaveApp() {
    // When there is no component, getInstance() gives null and nothing is quit, so calling this
    // twice in a row is harmless.
    MeetingDependencyHolder.getInstance()?.meetingStateStore()?.quitMeeting(false)
    // The field named instance is written by reflection, with isAccessible set so the write passes
    // visibility checks; after this, getInstance() finds no component.
    MeetingDependencyHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(MeetingDependencyHolder, null)
}

/** A new process: no meeting, join or calendar component yet (each lives as long as the process). */
fun newProcess() {
    leaveApp()
    // The join locator is reached only by class name, and its instance field is cleared with a
    // null receiver, which Java reflection accepts only for a static field.
    Class.forName("app.join.JoinDependencyLocator").getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    dropCalendarComponent()
}

/** The calendar component an earlier start kept goes with the old process. */
fun dropCalendarComponent() =
    CalendarComponentHolder::class.java.getDeclaredField("component").apply { isAccessible = true }.set(CalendarComponentHolder, null)

/** The app's own HTTP client trusts the platform's store: the stand-in's certificate is put there. */
fun MeetingServer.trustedByThePlatform() {
    // load(null, null) starts an empty PKCS12 store in memory, with no file behind it.
    val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
    // The first issuer the server's client trust manager accepts becomes the store's only entry,
    // under the alias meeting.
    store.setCertificateEntry("meeting", clientCertificates.trustManager.acceptedIssuers[0])
    // The javax.net.ssl properties take a path, so the store is written to a temp file, which is
    // deleted when the JVM exits.
    val file = File.createTempFile("meeting", ".p12").apply { deleteOnExit() }
    file.outputStream().use { store.store(it, "changeit".toCharArray()) }
    // These properties are process-wide, so they stay set for every later test in the same JVM.
    System.setProperty("javax.net.ssl.trustStore", file.path)
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
}

/** Runs the main looper until [condition] holds ([seconds] at most). */
fun waitOnMain(seconds: Int = 15, condition: () -> Boolean) {
    // Runs seconds * 10 rounds of idle, check, then sleep 100 ms: with the default 15 that is 150
    // rounds, about 15 s plus the time spent idling.
    for (i in 0 until seconds * 10) {
        idleMain()
        if (condition()) return
        Thread.sleep(100)
    }
    // One last check after the final sleep; if it still fails, the test fails with the message
    // timed out.
    assertTrue("timed out", condition())
}

/**
 * The meeting's media steps (the join's Janus session and media, subscribing to cameras) wait on the
 * stand-in's and the WebRTC stand-in's background threads, which a loaded machine can hold up for more than 15 s.
 */
fun waitOnMeetingMedia(condition: () -> Boolean) = waitOnMain(30, condition)

/**
 * Runs the tasks on the paused main looper that are due now; tasks delayed to a later time stay
 * queued.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
