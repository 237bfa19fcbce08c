/*
 * Builds the media options view model on the meeting interfaces and drives its recording path with
 * no screen at all. A click on the recording option must post a start-dialog event. After that,
 * both the start dialog's confirmation and a positive answer to the continue dialog must each
 * reach the meeting as one recorded call. The main looper is idled after each step because the
 * event and the calls are posted to it, not delivered at once.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media

import android.app.Application
import android.os.Looper
import app.audio.AudioSettingsFormatter
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.meeting.ui.features.MeetingInterfaces
import option.MediaOption
import option.OptionProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Recording: the recording option asks for the start dialog while nothing records; its confirmation, and the continue dialog's answer, ask the meeting to record. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordingDialogsTest {

    @Test
    fun startAndContinueDialogsAskTheMeetingToRecord() {
        val context = RuntimeEnvironment.getApplication()
        val meeting = MeetingInterfaces()
        val viewModel = MediaOptionsViewModel(
            meeting.create<MeetingViewModel>(), meeting.create<MeetingStateStore>(),
            OptionProvider(context), AudioSettingsFormatter(context)
        )

        // Option id 7 with state 0 and the two labels the option switches between; the click goes
        // through the same path the media buttons use.
        viewModel.onRecordingClicked(MediaOption(7, 0, app.text2.PlainText("Record"), app.text2.PlainText("Stop")))
        shadowOf(Looper.getMainLooper()).idle()
        // The event must still hold unhandled content, which shows that a new start request was
        // posted and not only a value read before.
        assertNotNull(viewModel.startRecordingEvents.value?.getContentIfNotHandled())

        viewModel.handleDialogAction("dialog_start_recording")
        viewModel.continueRecording(true)
        shadowOf(Looper.getMainLooper()).idle()

        // The filter keeps only the recording requests among all recorded calls. There are two
        // entries, one per answer: the start dialog's tag handed to handleDialogAction gives one
        // startScreenShare() call, and continueRecording(true) gives the other.
        assertEquals(listOf("startScreenShare()", "startScreenShare()"), meeting.calls.filter { it.startsWith("startScreenShare") })
    }
}
