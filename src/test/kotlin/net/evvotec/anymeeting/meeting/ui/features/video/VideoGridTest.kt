/*
 * Builds the video view model over proxy fakes and checks that restoring grid mode on page 0 turns
 * that page's videos into tiles and makes the layout visible. The store fake answers page 0 with
 * two videos, other pages with empty LiveData and join info with null. It answers any other
 * LiveData getter with an empty LiveData and everything else with null. The controller fake
 * returns null from every method.
 */
package net.evvotec.anymeeting.meeting.ui.features.video

import am.webrtc.EglBase
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.meeting2.MeetingJoinInfo
import app.meeting2.VideoData
import java.lang.reflect.Proxy
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The video grid page: the meeting's videos of the page become the grid's tiles, and the grid shows instead of the invite controls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoGridTest {

    @Test
    fun pageVideosBecomeGridTiles() {
        val page0 = MutableLiveData<Collection<VideoData>>(listOf(video(7, "Ann"), video(9, "Bo")))
        // A dynamic proxy implements the whole store interface, so only the methods the view model
        // reads need real answers.
        val store = Proxy.newProxyInstance(
            MeetingStateStore::class.java.classLoader, arrayOf(MeetingStateStore::class.java)
        ) { _, method, args ->
            when (method.name) {
                "getParticipantsByPage" -> if (args[0] == 0) page0 else MutableLiveData()
                "getConferenceEvents" -> MutableLiveData<MeetingJoinInfo?>(null)
                else -> if (LiveData::class.java.isAssignableFrom(method.returnType)) MutableLiveData<Any>() else null
            }
        } as MeetingStateStore
        val controller = Proxy.newProxyInstance(
            MeetingViewModel::class.java.classLoader, arrayOf(MeetingViewModel::class.java)
        ) { _, _, _ -> null } as MeetingViewModel
        val viewModel = VideoViewModel(store, controller, ConferenceDataMapper(RuntimeEnvironment.getApplication()), EglBase.create())

        // The restored bundle selects page 0 and, by its ordinal, grid mode.
        viewModel.restoreState(Bundle().apply {
            putInt("page", 0)
            putInt("videoMode", VideoMode.GRID.ordinal)
        })
        // Every emission is collected and only the last one is checked, so earlier emissions do
        // not decide the result.
        val tiles = mutableListOf<List<meeting.video.state.VideoData>>()
        val layout = mutableListOf<Boolean>()
        viewModel.videoList()!!.observeForever { tiles += it }
        viewModel.layoutVisible()!!.observeForever { layout += it }
        // Idling the main looper delivers the posted LiveData updates to both observers.
        shadowOf(Looper.getMainLooper()).idle()

        // The tiles keep the page's order and carry the attendee id and name over into the grid's
        // VideoData type.
        assertEquals(listOf(7L to "Ann", 9L to "Bo"), tiles.last().map { it.id to it.attendeeName })
        assertEquals(true, layout.last())
    }

    /**
     * Builds a connected, enabled, incoming video whose feed id is the attendee id plus 100, for
     * example 107 for attendee 7.
     */
    private fun video(id: Long, name: String) = VideoData(
        attendeeId = id, attendeeName = name, avatarUrl = "", videoFeedId = id + 100, isOutgoing = false,
        videoSink = null, isConnected = true, isFeedSwitching = false, isEnabled = true,
        state = RtcPeerState.CONNECTED, frameSize = null, isFrontFacing = null
    )
}
