/*
 * Holds the video screen's state: the meeting title and host name, taken from the conference
 * events, and a page loader that is rebuilt from saved state. restoreState reads the saved mode
 * and page and picks a data source for that mode. It wraps that source in a mediator, then in a
 * PageRequest, then in a VideoPageLoader. Until a non-empty bundle is restored, videoPager,
 * mediator and pageRequest stay null, and the three LiveData getters return null.
 * onFragmentSizeChanged works out a span count from the screen's longer side and hands it to
 * setVideoQuality.
 */
package net.evvotec.anymeeting.meeting.ui.features.video

import am.webrtc.EglBase
import android.app.Activity
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import meeting.config.MeetingStateStore as ConferenceDataSource
import meeting.config.MeetingViewModel as DisableE2eeUseCase
import kotlinx.coroutines.launch
import meeting.video.state.VideoData
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.toList
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.meeting.ui.features.video.model.MeetingVideoInDataMediator
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import videopage.PageRequest
import videopage.VideoPageLoader

internal class VideoViewModel(
    private val conferenceSource: ConferenceDataSource,
    private val videoController: DisableE2eeUseCase,
    private val mapper: ConferenceDataMapper,
    val eglBase: EglBase
) : ViewModel() {

    val meetingTitle: LiveData<String?> = conferenceSource.conferenceEvents.map2 { it?.title }
    val hostDisplayName: LiveData<String?> = conferenceSource.conferenceEvents.map2 { it?.hostDisplayName }

    var videoPager: VideoPageLoader? = null
        private set
    var mediator: MeetingVideoInDataMediator? = null
        private set
    var pageRequest: PageRequest? = null
        private set
    var page = 0
        private set
    private var videoMode = VideoMode.GRID

    /** The page's tiles, its invite controls and its layout visibility, once a state is restored. */
    fun videoList(): LiveData<List<VideoData>>? = videoPager?.videoList
    fun controlsVisible(): LiveData<Boolean>? = videoPager?.controlsVisible
    fun layoutVisible(): LiveData<Boolean>? = videoPager?.layoutVisible

    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            videoMode =
                VideoMode.values()[savedInstanceState.getInt("videoMode", 0)]
            page =
                if (videoMode == VideoMode.GRID) savedInstanceState.getInt("page", 0)
                else 0

            val data = when (videoMode) {
                // Grid loads that page's participants and active talker uses pageState as a list;
                // the other two modes pass null, and the mediator then posts an empty list.
                VideoMode.GRID -> conferenceSource.getParticipantsByPage(page)
                VideoMode.ACTIVE_TALKER -> conferenceSource.pageState.toList()
                VideoMode.NO_VIDEO -> null
                VideoMode.DRIVING -> null
            }

            // The order matters, because each object takes the one built before it.
            mediator = MeetingVideoInDataMediator(mapper, videoMode, data)
            pageRequest = PageRequest(page, mediator)
            videoPager = VideoPageLoader(
                conferenceSource.conferenceEvents,
                pageRequest
            )
        }
    }

    fun onFragmentSizeChanged(activity: Activity?) {
        viewModelScope.launch {
            // For example, a 1080x2340 screen at density 2.75 has a longer side of 2340 / 2.75 ≈
            // 851 dp, which is above 700, so the span count is 6. Below API 28 it is always 4.
            val spanCount = if (Build.VERSION.SDK_INT >= 28) {
                val displayMetrics = Resources.getSystem().displayMetrics
                val defaultDisplay = activity?.windowManager?.defaultDisplay
                val size = Point()
                // If there is no activity or display, the size falls back to the system display
                // metrics.
                defaultDisplay?.getSize(size) ?: run {
                    size.x = displayMetrics.widthPixels
                    size.y = displayMetrics.heightPixels
                }
                // The longer of the two sides is used, so the result is the same in either
                // orientation.
                val screenWidthDp = size.x.coerceAtLeast(size.y) / displayMetrics.density
                if (screenWidthDp.toInt() > 700) 6 else 4
            } else {
                4
            }
            mapper.run { videoController.setVideoQuality(spanCount) }
        }
    }
}
