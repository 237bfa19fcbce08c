/*
 * Drives the notes panel with the app joined as host (attendee 7) and a second running meeting as
 * attendee 8, both served by the meeting clients and a REST server started for this test. It
 * checks the page address built from the REST server's authority. It then fires the web view
 * client's page-finished callback by hand, so the panel evaluates its init script, and reads that
 * script back. The recipients dialog is run twice through the local choose helper. Between the two
 * runs a third attendee joins, and the updated-recipients event the second attendee receives shows
 * that the choice outlasts a join.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes

import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AlertDialog
import collab.MeetingClients
import collab.RunningMeeting
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.openPanel
import collab.showMeetingStage
import collab.tap
import collab.tapItem
import collab.await
import collab.waitOnMain
import janus.notes.NotesManager
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.evvotec.anymeeting.MeetingApp
import net.serverdata.newmeeting.R
import notes.NotesRecipient
import org.junit.Assert.assertEquals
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
import java.net.URI

/**
 * The notes panel of the meeting stage, opened by the stage's notes tab with the app as the host:
 * its web view loads the notes page of the meeting server its setting names (here the REST
 * stand-in, which serves it); once the page has loaded it is given the meeting's notes
 * information the node sends; the host's recipients choice (the panel's menu and its dialog) makes
 * the notes host-only for the other attendee, shows in the host's own panel, holds for an attendee who
 * joins later (the meeting server gives it in the initial payload) and turns back to everyone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class NotesPanelTest {

    @Test
    fun notesPageLoadsWithTheMeetingsNotesAndTheHostMakesThemHostOnlyAndBack() {
        // The server is started before the meeting clients and stopped last in finally, after the
        // app has left.
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            clients.joinApp("123456789", "7", "Ann", type = "host")
            val bob = RunningMeeting(clients, app, "123456789", 8)
            val (_, stage) = showMeetingStage()
            try {
                val panel = stage.openPanel<MeetingNotesFragment>(R.id.notes)
                val web = shadowOf(panel.requireView().findViewById<WebView>(R.id.webView)!!)
                // The host part is the REST server's authority with a meeting prefix, and the path
                // is the notes page, so a change of the server's port shows up here.
                assertEquals("https://meeting.${URI(rest.baseUrl).authority}/notes.html", web.lastLoadedUrl)

                // Robolectric's web view loads no page, so the test calls the client's
                // onPageFinished itself with the view and the last loaded address. The panel sends
                // its notes information only after this callback.
                web.webViewClient.onPageFinished(panel.requireView().findViewById(R.id.webView), web.lastLoadedUrl)
                // The script is evaluated after the callback returns, so the test waits until the
                // last evaluated script holds the init call.
                waitOnMain { web.lastEvaluatedJavascript?.contains("notes.init(") == true }
                val init = web.lastEvaluatedJavascript!!
                // The init call must carry the notes path under the meeting code, the meeting code
                // itself and the own attendee id 7. The assertion message is the whole script, so
                // a failure shows what was sent.
                assertTrue(init, init.contains("path: \"meetings/123456789/notes\"") && init.contains("meetingCode: \"123456789\"") && init.contains("attendantId: 7"))

                // The host's recipients dialog opens on the current choice; the choice reaches Bob and shows in the host's own panel.
                val toolbar = panel.requireView().findViewById<Toolbar>(R.id.toolbar)!!
                // Arguments: current is the row the dialog must show checked when it opens, chosen
                // is the row tapped, recipient is the state the second attendee's notes manager
                // must reach, and shown is the subtitle string the host's toolbar must then show.
                // Row 0 is everyone and row 1 is host-only, as the two calls show.
                fun choose(current: Int, chosen: Int, recipient: NotesRecipient, shown: Int) {
                    toolbar.findViewById<View>(R.id.choose_notes_recipients_item)!!.tap()
                    idleMain()
                    // The dialog is the latest one Robolectric has shown, so the menu tap must
                    // have opened it before this line.
                    val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
                    assertEquals(current, list.checkedItemPosition)
                    list.tapItem(chosen)
                    // Waiting on the second attendee's state flow shows that the choice went out
                    // through the node, not only into the host's own view.
                    bob.manager<NotesManager>().stateFlow.await { it == recipient }
                    waitOnMain { toolbar.subtitle == stage.getString(shown) }
                }
                choose(0, 1, NotesRecipient.HOST_ONLY, R.string.notes_send_to_host_title)
                // An attendee joining later is given the choice and re-sends it: Bob, the newcomer and the host's panel keep it.
                val told = clients.nextEvent(bob.connection, "notes-recipients-updated")
                val carol = RunningMeeting(clients, app, "123456789", 9)
                // The value re-sent to the second attendee arrives as the string hostOnly in the
                // event's newValue field.
                assertEquals("hostOnly", clients.await(told).jsonObject["newValue"]?.jsonPrimitive?.content)
                // The newcomer reaches host-only from the meeting server's initial payload, and
                // the second attendee's state must still be host-only after the re-send.
                carol.manager<NotesManager>().stateFlow.await { it == NotesRecipient.HOST_ONLY }
                bob.manager<NotesManager>().stateFlow.await { it == NotesRecipient.HOST_ONLY }
                waitOnMain { toolbar.subtitle == stage.getString(R.string.notes_send_to_host_title) }
                // Turned back to everyone.
                choose(1, 0, NotesRecipient.ALL, R.string.notes_send_to_all_title)
            } finally {
                // The app leaves before the REST server stops, so its session ends while the
                // server can still answer.
                leaveApp()
                rest.stop()
            }
        }
    }
}
