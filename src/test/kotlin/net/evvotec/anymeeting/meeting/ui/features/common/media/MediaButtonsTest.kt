package net.evvotec.anymeeting.meeting.ui.features.common.media

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import collab.MeetingClients
import collab.addCamera
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.showMeetingStage
import collab.waitOnMain
import collab.waitOnMeetingMedia
import net.evvotec.anymeeting.MeetingApp
import net.serverdata.newmeeting.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart

/**
 * The stage's media buttons on the joined meeting: the microphone (the meeting joins muted, as its
 * settings say) and the camera (off at the start), each turned on and off again by a tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MediaButtonsTest {

    /** The stage's button [index] of the joined meeting: whether it shows on, and its tap. */
    private class Button(private val buttons: RecyclerView, private val index: Int) {
        fun isOn() = buttons.getChildAt(index).findViewById<View>(R.id.text)!!.isSelected
        fun tap() = buttons.getChildAt(index).performClick()
    }

    private fun stageButton(index: Int) =
        Button(showMeetingStage().stage.requireView().findViewById(R.id.buttonsList)!!, index).also { idleMain() }

    @Test
    fun theMicrophoneButtonUnmutesAndMutesTheMeetingsMicrophone() {
        MeetingClients().use { clients ->
            clients.joinApp("112233", "7", "Ann")
            try {
                val microphone = stageButton(0)
                assertFalse(microphone.isOn())

                microphone.tap()
                waitOnMain { microphone.isOn() }
                microphone.tap()
                waitOnMain { !microphone.isOn() }
            } finally {
                leaveApp()
            }
        }
    }

    @Test
    fun theCameraButtonPublishesTheCameraAndTurnsItOff() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        addCamera()
        MeetingClients().use { clients ->
            clients.joinApp("112244", "7", "Ann")
            try {
                val room = clients.server.videoRoomId("112244")
                fun sending() = clients.server.rooms[room]?.publishers?.values?.any { it.display == "Ann" && it.video && it.sdp != null } == true
                val camera = stageButton(1)
                assertFalse(camera.isOn())

                camera.tap()
                waitOnMeetingMedia { sending() && camera.isOn() }
                camera.tap()
                waitOnMeetingMedia { !sending() && !camera.isOn() }
            } finally {
                leaveApp()
            }
        }
    }
}
