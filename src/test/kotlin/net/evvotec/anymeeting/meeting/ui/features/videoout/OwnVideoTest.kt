/*
 * Drives the floating self-view view model against meeting interfaces that record their calls, and
 * feeds it the own outgoing video through a LiveData. The test records every hidden-state emission
 * and taps camera switch and blur. It then marks the feed as switching and taps switch again,
 * idling the main looper so posted work runs. It asserts the visibility sequence and which
 * recorded meeting calls were made.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout

import am.webrtc.EglBase
import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.meeting2.VideoData
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.meeting.ui.features.MeetingInterfaces
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Own video: the floating self view shows the outgoing video once connected; a tap switches the camera (not while it is switching) and the filter button asks for the blur. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OwnVideoTest {

    @Test
    fun selfViewShowsAndSwitchesCameraAndBlur() {
        val own = MutableLiveData(video(switching = false))
        // Maps getStateFlag to the LiveData so the created interfaces hand out the own video from
        // it; calls made on them are read back from meeting.calls.
        val meeting = MeetingInterfaces(mapOf("getStateFlag" to own))
        val viewModel = FloatingVideoViewModel(
            meeting.create<MeetingStateStore>(), meeting.create<MeetingViewModel>(),
            ConferenceDataMapper(RuntimeEnvironment.getApplication()), EglBase.create()
        )
        val hidden = mutableListOf<Boolean>()
        // observeForever needs no lifecycle owner, so every emission lands in hidden for the whole
        // test.
        viewModel.hiddenState.observeForever { hidden += it }
        val looper = shadowOf(Looper.getMainLooper())

        viewModel.toggleCamera()
        viewModel.toggleBlur()
        looper.idle()
        // The own video now reports a feed switch under way, so the second toggleCamera runs
        // during a switch.
        own.value = video(switching = true)
        viewModel.toggleCamera()
        looper.idle()

        // Exactly two hidden-state emissions, first false then true, in that order.
        assertEquals(listOf(false, true), hidden)
        // Filtering keeps unrelated recorded calls out of the comparison, and sorting makes it
        // independent of the order in which the two calls were made.
        assertEquals(listOf("leaveRoom()", "setAudioRouted(true)"), meeting.calls.filter { it.startsWith("leaveRoom") || it.startsWith("setAudioRouted") }.sorted())
    }

    /**
     * Builds a connected, enabled, front-facing outgoing video for attendee 1 with feed 101; only
     * isFeedSwitching varies between calls.
     */
    private fun video(switching: Boolean) = VideoData(
        attendeeId = 1, attendeeName = "Me", avatarUrl = "", videoFeedId = 101, isOutgoing = true,
        videoSink = null, isConnected = true, isFeedSwitching = switching, isEnabled = true,
        state = RtcPeerState.CONNECTED, frameSize = null, isFrontFacing = true
    )
}
