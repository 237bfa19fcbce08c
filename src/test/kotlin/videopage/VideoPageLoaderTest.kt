/*
 * Feeds a VideoPageLoader for page 0 from two MutableLiveData inputs and records every value of
 * its controlsVisible and layoutVisible. The last values are compared before and after the tile
 * list gains one tile.
 */
package videopage

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingStatus
import meeting.video.state.VideoData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The video page: invite controls while the first page has no tile, the grid once tiles come. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPageLoaderTest {

    @Test
    fun firstPageShowsInviteUntilTilesArrive() {
        val tiles = MutableLiveData<List<VideoData>>(emptyList())
        val info = MutableLiveData<MeetingJoinInfo?>(joinInfo())
        val loader = VideoPageLoader(info, PageRequest(0, tiles))
        val controls = mutableListOf<Boolean>()
        val layout = mutableListOf<Boolean>()
        // observeForever delivers the current value at once, so both lists hold a value before the
        // first assert.
        loader.controlsVisible.observeForever { controls += it }
        loader.layoutVisible.observeForever { layout += it }
        assertEquals(true to false, controls.last() to layout.last())

        // Setting the value on the test's main thread notifies the loader at once, so the next
        // assert needs no waiting.
        tiles.value = listOf(VideoData(7, "Ann", "", false, null, true, false, null, null))

        assertEquals(false to true, controls.last() to layout.last())
    }

    private fun joinInfo() = MeetingJoinInfo(
        status = MeetingStatus.STARTED, meetingServerUrl = null, attendeeLoginUrl = "", meetingCode = "123",
        hostDisplayName = "Host", title = "Weekly", phoneNumberFree = null, phoneNumberToll = null,
        presenterPIN = null, attendeePIN = null, isSfuMeeting = true, isLocked = false,
        allowJoinRequests = true, requiresPassword = false
    )
}
