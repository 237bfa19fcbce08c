package net.evvotec.anymeeting.meeting.ui.features.common.media

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import collab.MeetingClients
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.showMeetingStage
import collab.waitOnMain
import net.evvotec.anymeeting.MeetingApp
import net.serverdata.newmeeting.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart

/**
 * Audio, mute and unmute from the stage: the meeting joins with the microphone muted (the meeting's
 * settings); the stage's microphone button unmutes it, and a second tap mutes it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MicrophoneButtonTest {

    @Test
    fun theMicrophoneButtonUnmutesAndMutesTheMeetingsMicrophone() {
        MeetingClients().use { clients ->
            clients.joinApp("112233", "7", "Ann")
            try {
                val buttons = showMeetingStage().stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!
                fun microphone() = buttons.getChildAt(0)
                fun microphoneOn() = microphone().findViewById<View>(R.id.text)!!.isSelected
                idleMain()
                assertFalse(microphoneOn())

                microphone().performClick()
                waitOnMain { microphoneOn() }
                microphone().performClick()
                waitOnMain { !microphoneOn() }
            } finally {
                leaveApp()
            }
        }
    }
}
