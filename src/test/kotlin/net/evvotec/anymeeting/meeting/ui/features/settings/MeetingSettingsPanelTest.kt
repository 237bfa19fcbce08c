/*
 * Tests the meeting settings panel in two ways. Some tests drive its view model against a
 * recording fake: they supply join info or a codec as LiveData, feed dialog results by their
 * request keys and read the recorded calls. Other tests run full app sessions: they start a host
 * meeting and open the panel through the stage's button list and the options popup. They then act
 * on a row and confirm the effect through a second client's settings manager or the stub server's
 * received messages.
 */
package net.evvotec.anymeeting.meeting.ui.features.settings

import collab.signedInApp
import collab.until
import android.app.Application
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import collab.MeetingClients
import collab.startMain
import collab.trustedByThePlatform
import app.meeting2.ConferenceState
import stubs.server.RestServer
import collab.RunningMeeting
import collab.await
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.network.SettingsManager2
import net.evvotec.anymeeting.common.ui.dialog.EditTextDialogFragment
import collab.idleMain
import collab.tap
import collab.joinApp
import collab.leaveApp
import collab.panel
import collab.showMeetingStage
import collab.tap
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.serverdata.newmeeting.R
import start.ShadowMeetingAppStart
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.audio.AudioSettingsFormatter
import app.call.media.VideoQuality
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingStatus
import janus.model.meeting.VideoCodecType
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.common.ui.dialog.SingleChoiceDialogFragment
import net.evvotec.anymeeting.meeting.ui.features.MeetingInterfaces
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Meeting settings panel: it shows the meeting's title and link, renames the meeting and sets the video quality, the codec and the noise suppression. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingSettingsPanelTest {

    @Test
    fun showsTheMeetingAndSendsTheNewTitleAndQuality() {
        // Join info for a started meeting titled Standup with number 4711. Its link carries a
        // scheme, a www prefix and a query for the panel to strip.
        val joinInfo = MeetingJoinInfo(
            MeetingStatus.STARTED, null, "https://www.meet.example.org/j/4711?pwd=abc", "4711", "Ann", "Standup",
            null, null, null, null, true, false, true, false
        )
        // The fake answers getParticipantsEvent with this join info and records every call made on
        // it as text.
        val meeting = MeetingInterfaces(mapOf("getParticipantsEvent" to MutableLiveData(joinInfo)))
        val viewModel = MeetingSettingsViewModel(
            AudioSettingsFormatter(RuntimeEnvironment.getApplication()),
            meeting.create<MeetingViewModel>(), meeting.create<MeetingStateStore>()
        )
        // Observing forever makes both LiveData active, so their values can be read right after.
        viewModel.title.observeForever {}
        viewModel.meetingUrl.observeForever {}
        assertEquals("Standup", viewModel.title.value)
        // The displayed link keeps only the host without www and the path; the scheme and the
        // query are dropped.
        assertEquals("meet.example.org/j/4711", viewModel.meetingUrl.value)

        // dialog_edit_title is the request key and edit_text the result key. The new title shows
        // up in the recorded joinRoom call together with the meeting number.
        viewModel.onEditDialogResult("dialog_edit_title", Bundle().apply { putString("edit_text", "Retro") })
        // Item index 2 is expected to arrive as VideoQuality.values()[2], so the chooser's index
        // maps straight to the enum's ordinal.
        viewModel.onDialogItemSelected("video_quality_chooser", SingleChoiceDialogFragment.Item(2, "High"))
        // until polls for the rename call. Idling the main looper then runs any work still posted
        // before the calls are checked.
        until { "joinRoom(4711, Retro)" in meeting.calls }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(meeting.calls.toString(), "joinRoom(4711, Retro)" in meeting.calls)
        assertTrue(meeting.calls.toString(), "setDisplayOptions(${VideoQuality.values()[2]})" in meeting.calls)
    }

    /** The codec chooser marks the codec in use, and the codec chosen by its name is the one set. */
    @Test
    fun codecChooserShowsTheCurrentCodecAndSetsTheChosenOne() {
        val app = RuntimeEnvironment.getApplication()
        // The fake reports VP9 as the codec in use.
        val meeting = MeetingInterfaces(mapOf("getCodecType" to MutableLiveData(VideoCodecType.VP9)))
        val viewModel = MeetingSettingsViewModel(AudioSettingsFormatter(app), meeting.create<MeetingViewModel>(), meeting.create<MeetingStateStore>())

        viewModel.showCodecChooser()
        // peekContent reads the chooser message without consuming it.
        val chooser = viewModel.chooserMessages.value!!.peekContent()
        val items = chooser.getItems(app)!!
        // getOrNull makes a missing or out-of-range selection fail the comparison instead of
        // throwing.
        assertEquals("VP9", items.getOrNull(chooser.selectedItem))
        // The index is looked up by name, so the test does not depend on the list's order.
        viewModel.onDialogItemSelected("codec_chooser", SingleChoiceDialogFragment.Item(items.indexOf("H264"), "H264"))

        // Exactly one addChatMessage call, carrying H264, must be recorded.
        assertEquals(listOf("addChatMessage(H264)"), meeting.calls.filter { it.startsWith("addChatMessage") })
    }

    /**
     * A signed-in host's meeting, started from home: the host renames it from the panel's title, and
     * the other attendee gets the new title, which the host's panel shows too.
     */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
    fun theHostRenamesTheMeetingInThePanel() {
        // A stub REST server holds the account used for sign-in; it is stopped in finally after
        // leaving the app.
        val rest = RestServer().start()
        MeetingClients().use { clients ->
            try {
                val app = RuntimeEnvironment.getApplication()
                rest.addUser("ann@example.com", null, "Ann Example")
                // The sign-in result's second part holds the connection whose conference state is
                // watched below.
                val (_, connection) = signedInApp(rest, clients, "ann@example.com").second
                val main = startMain().get()
                waitOnMain { main.findViewById<View>(R.id.startBtnLayout) != null }
                main.findViewById<View>(R.id.startBtnLayout)!!.tap()
                // Tapping start begins a meeting, and the test waits for CONNECTED before a second
                // client joins.
                waitOnMain { connection.conferenceState.value == ConferenceState.CONNECTED }
                // The meeting's id is not fixed by the test, so it is taken from the stub server's
                // only meeting. The second client joins that meeting with id 8.
                val bob = RunningMeeting(clients, app, clients.server.meetings.keys.single(), 8).manager<SettingsManager2>()
                val (_, stage) = showMeetingStage()
                stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!.getChildAt(4).tap()
                idleMain()
                shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!.getChildAt(0).tap()
                idleMain()
                val settings = stage.panel<MeetingSettingsFragment>()
                waitOnMain { settings.requireView().findViewById<View>(R.id.titleEdit)!!.isShown }
                settings.requireView().findViewById<View>(R.id.titleEdit)!!.tap()
                idleMain()
                // The edit dialog is the single EditTextDialogFragment attached, and its
                // AlertDialog gives access to the text field and the positive button.
                val edit = settings.parentFragmentManager.fragments.filterIsInstance<EditTextDialogFragment>().single().dialog as AlertDialog
                edit.findViewById<EditText>(R.id.editText)!!.setText("Retro")
                edit.getButton(AlertDialog.BUTTON_POSITIVE).tap()
                idleMain()
                // The second client's title confirms the rename reached the meeting; the host's
                // title row must then show it too.
                bob.meetingTitle.await { it == "Retro" }
                waitOnMain { settings.requireView().findViewById<TextView>(R.id.titleEdit)!!.text.toString() == "Retro" }
            } finally {
                leaveApp()
                rest.stop()
            }
        }
    }

    /** In the app's meeting, the panel's noise suppression row offers the levels, and the level picked goes to the node. */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
    fun noiseSuppressionPickedInThePanelGoesToTheNode() {
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            clients.joinApp("123456789", "7", "Ann", type = "host")
            val (_, stage) = showMeetingStage()
            try {
                stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!.getChildAt(4).tap()
                idleMain()
                val options = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
                options.getChildAt(0).tap()
                idleMain()
                val settings = stage.panel<MeetingSettingsFragment>()
                waitOnMain { settings.requireView().findViewById<View>(R.id.noiseCancellation)!!.isShown }
                // Clearing the messages the server has received means the awaited denoise message
                // comes from the tap below, not from joining.
                clients.server.received.clear()
                // The row is further down the settings: a user scrolls to it first.
                val noise = settings.requireView().findViewById<View>(R.id.noiseCancellation)!!
                // Scrolling the settings ScrollView to the row's top brings the row on screen
                // before the tap.
                settings.requireView().findViewById<ScrollView>(R.id.settingsLayout)!!.scrollTo(0, noise.top)
                noise.tap()
                idleMain()
                val chooser = settings.parentFragmentManager.fragments.filterIsInstance<SingleChoiceDialogFragment>().single()
                // Picks the first level in the chooser's list.
                chooser.dialog!!.findViewById<RecyclerView>(R.id.list)!!.getChildAt(0).tap()
                idleMain()
                // The received message that starts with the denoise prefix is compared in full.
                assertEquals("client-event:fs-denoise:7", clients.server.awaitReceived("client-event:fs-denoise"))
            } finally {
                leaveApp()
            }
        }
    }
}
