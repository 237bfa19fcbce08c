/*
 * Tests the security settings panel in two ways. The first two tests drive
 * MeetingSecuritySettingsViewModel over a MeetingViewModel built by MeetingInterfaces, whose
 * recorded calls show what reaches the meeting. The main looper is advanced by hand, so the
 * one-second wait before an update runs only when a test idles it. The third test runs the host's
 * whole end-to-end encryption flow through real screens with MeetingClients and a second attendee,
 * and watches that attendee's key salt appear and then clear.
 */
package net.evvotec.anymeeting.meeting.ui.features.securitysettings

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.call.media.MeetingSecuritySettings
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.MeetingInterfaces
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.e2ee.host.EnableEndToEndHostDialog
import app.e2ee.host.DisableHostFlowDialog
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.ActionButton
import app.network.E2eeManager
import collab.MeetingClients
import collab.RunningMeeting
import collab.idleMain
import collab.tap
import collab.joinApp
import collab.leaveApp
import collab.panel
import collab.showMeetingStage
import collab.tap
import collab.await
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.meeting.ui.features.settings.MeetingSettingsFragment
import net.serverdata.newmeeting.R
import org.robolectric.RuntimeEnvironment
import start.ShadowMeetingAppStart

/** Security settings panel: toggles within a second go to the meeting as one update of the latest settings; unchanged settings are not sent, nor a change turned back within the second. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecuritySettingsPanelTest {

    @Test
    fun togglesAreSentOnceAsTheLatestSettings() {
        val current = MeetingSecuritySettings()
        // The view model reads the current settings from this LiveData, which is served under the
        // key "getChatMessages", so unchanged values can be told apart from changed ones.
        val meeting = MeetingInterfaces(mapOf("getChatMessages" to MutableLiveData(current)))
        val viewModel = MeetingSecuritySettingsViewModel(meeting.create<MeetingViewModel>())
        val looper = shadowOf(Looper.getMainLooper())

        with(current) {
            // This first call repeats the current values unchanged; only the toggles after it
            // differ.
            viewModel.sendSecuritySettings(canMuteOthers, canUnmuteAudio, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
            viewModel.sendSecuritySettings(false, canUnmuteAudio, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
            // The three calls fall at 0, 0 and 500 ms. Idling another 1 100 ms reaches 1 600 ms,
            // past one second from either the first call or the last one.
            looper.idleFor(Duration.ofMillis(500))
            viewModel.sendSecuritySettings(false, false, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
        }
        looper.idleFor(Duration.ofMillis(1_100))

        // Only the latest values are expected (both switches false), in a single update. The
        // update is compared through the settings' data-class text.
        val expected = current.copy(canMuteOthers = false, canUnmuteAudio = false)
        // Other recorded calls are left out, so only updates sent to the meeting count.
        assertEquals(listOf("updateRole($expected)"), meeting.calls.filter { it.startsWith("updateRole") })
    }

    @Test
    fun aToggleTurnedBackWithinTheSecondSendsNothing() {
        val current = MeetingSecuritySettings()
        val meeting = MeetingInterfaces(mapOf("getChatMessages" to MutableLiveData(current)))
        val viewModel = MeetingSecuritySettingsViewModel(meeting.create<MeetingViewModel>())

        with(current) {
            // canMuteOthers is flipped, then set back to its current value before any time passes.
            viewModel.sendSecuritySettings(!canMuteOthers, canUnmuteAudio, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
            viewModel.sendSecuritySettings(canMuteOthers, canUnmuteAudio, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
        }
        // The wait has run out by now. If an update was still pending, it would be recorded here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))

        // The settings match the current ones again, so no update is sent.
        assertEquals(emptyList<String>(), meeting.calls.filter { it.startsWith("updateRole") })
    }

    /**
     * The host's way to end-to-end encryption: the media options' settings, their security settings
     * and its encryption row open the host's dialog; its key turns encryption on for the meeting, so
     * the other attendee gets the meeting's salt, and the dialog's success step copies and shares the key; the
     * row's other dialog turns it off again.
     */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
    fun theHostTurnsEncryptionOnFromTheSecuritySettings() {
        // `use` closes the clients even when an assertion fails.
        MeetingClients().use { clients ->
            val app = RuntimeEnvironment.getApplication()
            // The app joins meeting 864209753 as host attendee 7.
            clients.joinApp("864209753", "7", "Ann", type = "host")
            // A second attendee (8) joins the same meeting. Its E2eeManager's key shows whether
            // the meeting's encryption reached the others.
            val bob = RunningMeeting(clients, app, "864209753", 8).manager<E2eeManager>()
            val (_, stage) = showMeetingStage()
            try {
                val buttons = stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!
                // The fifth button of the stage's list opens the options popup read below.
                buttons.getChildAt(4).tap()
                idleMain()
                // The popup's first option opens the meeting settings panel.
                val options = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.optionsListView)!!
                options.getChildAt(0).tap()
                idleMain()
                stage.panel<MeetingSettingsFragment>().requireView().findViewById<View>(R.id.securitySettings)!!.tap()
                idleMain()
                val security = stage.panel<MeetingSecuritySettingsFragment>()
                // The security panel fills in after it is shown, so the row is tapped only once it
                // is visible.
                waitOnMain { security.requireView().findViewById<View>(R.id.e2ee)!!.isShown }
                security.requireView().findViewById<View>(R.id.e2ee)!!.tap()
                idleMain()

                // single() fails if no host dialog is open, or if more than one is.
                val dialog = security.parentFragmentManager.fragments.filterIsInstance<EnableEndToEndHostDialog>().single()
                // Taps go to the ActionButton's binding root, not to the ActionButton view itself.
                fun tapNext() = dialog.requireView().findViewById<ActionButton>(R.id.btnNext)!!.binding.root.tap()
                tapNext()
                idleMain()
                dialog.requireView().findViewById<EditText>(R.id.keyInputEditText)!!.setText("open sesame")
                // The second Next submits the typed key.
                tapNext()
                // The other attendee's key gets a salt only after the host's request is handled
                // and relayed.
                bob.currentKey.await { it.salt != null }
                // The host's own encryption is on once the dialog's request is answered (its chat switch is then locked).
                waitOnMain { !security.requireView().findViewById<View>(R.id.canUseChat)!!.isEnabled }
                // The dialog's success step: the key is copied and shared (its button reads Share) for the others, then the dialog is closed.
                waitOnMain { dialog.requireView().findViewById<View>(R.id.keyInfoCopy)!!.isShown }
                dialog.requireView().findViewById<View>(R.id.keyInfoCopy)!!.tap()
                idleMain()
                val clipboard = app.getSystemService(ClipboardManager::class.java)!!
                // The copy button puts the typed key itself on the clipboard.
                assertEquals("open sesame", clipboard.primaryClip!!.getItemAt(0).text.toString())
                val share = dialog.requireView().findViewById<ActionButton>(R.id.btnNext)!!.binding
                // While the button shows its progress, the label is hidden. A shown label with the
                // text Share means the success step is ready.
                assertTrue("the progress hides the label", share.textView.isShown)
                assertEquals("Share", share.textView.text.toString())
                share.root.tap()
                idleMain()
                // The share starts a chooser. The send intent carrying the key is wrapped in the
                // chooser's EXTRA_INTENT.
                val sent = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals("open sesame", sent.getStringExtra(Intent.EXTRA_TEXT))
                dialog.requireView().findViewById<View>(R.id.btnClose)!!.tap()
                idleMain()

                // The same row then opens the host's dialog that turns it off again; in landscape too it describes the key.
                RuntimeEnvironment.setQualifiers("+land")
                // With landscape qualifiers set, the same row now opens the disable dialog, whose
                // description is checked and which is then closed.
                security.requireView().findViewById<View>(R.id.e2ee)!!.tap()
                idleMain()
                val landscape = security.parentFragmentManager.fragments.filterIsInstance<DisableHostFlowDialog>().single()
                assertEquals(app.getString(R.string.dialog_e2ee_disable_desc), landscape.requireView().findViewById<TextView>(R.id.desc)!!.text.toString())
                landscape.requireView().findViewById<View>(R.id.btnClose)!!.tap()
                RuntimeEnvironment.setQualifiers("+port")
                // Back in portrait, the row opens the disable dialog again, and this time
                // encryption is really turned off.
                security.requireView().findViewById<View>(R.id.e2ee)!!.tap()
                idleMain()
                val disable = security.parentFragmentManager.fragments.filterIsInstance<DisableHostFlowDialog>().single()
                disable.requireView().findViewById<ActionButton>(R.id.btnDisable)!!.binding.root.tap()
                // Turning encryption off clears the other attendee's salt.
                bob.currentKey.await { it.salt == null }
            } finally {
                // The app leaves the meeting whether or not the test passed, before the clients
                // are closed.
                leaveApp()
            }
        }
    }
}
