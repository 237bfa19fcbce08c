package net.evvotec.anymeeting.meeting.ui.features.securitysettings

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.call.media.MeetingSecuritySettings
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.MeetingInterfaces
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Security settings panel: toggles within a second go to the meeting as one update of the latest settings; unchanged settings are not sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecuritySettingsPanelTest {

    @Test
    fun togglesAreSentOnceAsTheLatestSettings() {
        val current = MeetingSecuritySettings()
        val meeting = MeetingInterfaces(mapOf("getChatMessages" to MutableLiveData(current)))
        val viewModel = MeetingSecuritySettingsViewModel(meeting.create<MeetingViewModel>())
        val looper = shadowOf(Looper.getMainLooper())

        with(current) {
            viewModel.sendSecuritySettings(canMuteOthers, canUnmuteAudio, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
            viewModel.sendSecuritySettings(false, canUnmuteAudio, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
            looper.idleFor(Duration.ofMillis(500))
            viewModel.sendSecuritySettings(false, false, canUnmuteWebcam, canShareScreenOrVideo,
                canUseChat, canUseNotes, autoLockMeeting, canUseMeetingPrivateChat, isImmediate = false)
        }
        looper.idleFor(Duration.ofMillis(1_100))

        val expected = current.copy(canMuteOthers = false, canUnmuteAudio = false)
        assertEquals(listOf("updateRole($expected)"), meeting.calls.filter { it.startsWith("updateRole") })
    }
}
