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
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import net.evvotec.anymeeting.MeetingApp
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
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
 * is still received, and when it shows again the others' are subscribed again. The grid has a page
 * for each four cameras, and the second page shows the camera the first has no room for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
class VideoPagePauseTest {

    @Test
    fun theVideoPagePausesAndResumesTheCamerasItShows() {
        val app = RuntimeEnvironment.getApplication()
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
                waitOnMeetingMedia { received() == setOf(8L, 9L) }

                controller.pause()
                waitOnMain { received().size == 1 }

                controller.resume()
                idleMain()
                waitOnMeetingMedia { received() == setOf(8L, 9L) }
            } finally {
                leaveApp()
            }
        }
    }

    @Test
    fun theGridHasAPageForEachFourCamerasAndTheSecondShowsTheFifth() {
        val app = RuntimeEnvironment.getApplication()
        addCamera()
        MeetingClients().use { clients ->
            clients.joinApp("135790", "7", "Ann")
            // Five others turn their cameras on: a grid page holds four.
            val others = (8L..12L).toList()
            for (attendee in others) RunningMeeting(clients, app, "135790", attendee).manager<VideoOutManager>().setRoomId("1")
            val stage = showMeetingStage().stage
            try {
                val pager = stage.requireView().findViewById<ViewPager2>(R.id.pager)!!
                // The tiles a grid page shows (the attendees' ids).
                fun tiles(page: Int) = stage.childFragmentManager.fragments.filterIsInstance<VideoFragment>()
                    .map { ViewModelProvider(it).get(VideoViewModel::class.java) }.singleOrNull { it.page == page }
                    ?.videoList()?.value?.map { tile -> tile.id }.orEmpty()
                waitOnMeetingMedia { pager.adapter!!.itemCount == 2 && tiles(0).size == 4 }
                val firstPage = tiles(0)

                // On the second page the app receives and shows the fifth camera.
                pager.setCurrentItem(1, false)
                waitOnMeetingMedia { tiles(1).size == 1 }
                assertEquals(others.toSet(), (firstPage + tiles(1)).toSet())
            } finally {
                leaveApp()
            }
        }
    }
}
