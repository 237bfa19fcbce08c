/*
 * Checks that the meeting stage's video page receives the other attendees' cameras while it shows,
 * keeps only one of them while paused, and gets them all back on resume. The test joins the app to
 * a meeting. It then makes attendees 8 and 9 publish video through their own running meetings and
 * reads which feeds the server-side sessions subscribe to. Pause and resume go through the stage's
 * controller, and the received set is polled after each step.
 */
package net.evvotec.anymeeting.meeting.ui.features.video

import collab.MeetingClients
import collab.RunningMeeting
import collab.addCamera
import collab.idleMain
import collab.joinApp
import collab.leaveApp
import collab.showMeetingStage
import collab.waitOnMain
import collab.waitOnMeetingMedia
import net.evvotec.anymeeting.MeetingApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import video.VideoOutManager

/**
 * Video in, pause and resume: while the stage's video page shows, the app receives the cameras of
 * the page's attendees; once it no longer shows (the screen paused) only the active talker's camera
 * is still received, and when it shows again the others' are subscribed again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class VideoPagePauseTest {

    @Test
    fun theVideoPagePausesAndResumesTheCamerasItShows() {
        val app = RuntimeEnvironment.getApplication()
        // The camera is added before anything joins, so the app has a camera when the meeting
        // starts.
        addCamera()
        MeetingClients().use { clients ->
            clients.joinApp("246810", "7", "Ann")
            // Bob and Carol turn their cameras on in the meeting (their audio bridge up).
            for (attendee in listOf(8L, 9L)) RunningMeeting(clients, app, "246810", attendee).apply { awaitAudioBridge() }.manager<VideoOutManager>().setRoomId("1")
            // The cameras the app receives: the feeds of the subscriber handles of the session that publishes none (Bob and Carol receive each other's).
            fun received() = clients.server.sessions.values.filter { session -> session.handles.values.none { it.publisher != null } }
                .flatMap { session -> session.handles.values.mapNotNull { it.feed } }.toSet()
            val controller = showMeetingStage().controller
            try {
                // Both other feeds, 8 and 9, must be subscribed before pausing, or the later drop
                // to one would prove nothing.
                waitOnMeetingMedia { received() == setOf(8L, 9L) }

                controller.pause()
                // Only the count is checked, because which feed stays depends on who is the active
                // talker.
                waitOnMain { received().size == 1 }

                controller.resume()
                // Runs the main looper's pending work so the resume reaches the video page before
                // the media wait starts.
                idleMain()
                waitOnMeetingMedia { received() == setOf(8L, 9L) }
            } finally {
                // Leaving inside finally keeps a failed wait from leaving the app joined.
                leaveApp()
            }
        }
    }
}
