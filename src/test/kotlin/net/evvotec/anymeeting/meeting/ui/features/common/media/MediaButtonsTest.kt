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
 * The stage's camera button on the joined meeting: the camera is off at the start; a tap publishes
 * it, a second tap turns it off (the microphone button is in MeetingStageTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class MediaButtonsTest {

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
                val buttons = showMeetingStage().stage.requireView().findViewById<RecyclerView>(R.id.buttonsList)!!
                fun cameraOn() = buttons.getChildAt(1).findViewById<View>(R.id.text)!!.isSelected
                idleMain()
                assertFalse(cameraOn())

                buttons.getChildAt(1).performClick()
                waitOnMeetingMedia { sending() && cameraOn() }
                buttons.getChildAt(1).performClick()
                waitOnMeetingMedia { !sending() && !cameraOn() }
            } finally {
                leaveApp()
            }
        }
    }
}
