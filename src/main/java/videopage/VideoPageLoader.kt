/*
 * Derives the video page's visibility flags from the page's tiles and the meeting info,
 * recomputing the invite controls whenever either source changes.
 */
package videopage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.meeting2.MeetingJoinInfo
import meeting.video.state.VideoData
import net.evvotec.anymeeting.extensions.livedata.map2

/**
 * What the video page shows: the tiles of its page request, the video layout while there is any
 * tile, and the invite controls while the first page has no tile and the meeting's info (its link
 * to share) is known.
 */
class VideoPageLoader(
    conferenceInfo: LiveData<MeetingJoinInfo?>,
    pageRequest: PageRequest?
) {
    /**
     * Without a page request this is an empty mediator with no sources, so it never gets a value
     * and the layout flag never turns true.
     */
    val videoList: LiveData<List<VideoData>> = pageRequest?.videos ?: MediatorLiveData()

    val layoutVisible: LiveData<Boolean> = videoList.map2 { it.isNotEmpty() }

    val controlsVisible: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val update = {
            value = pageRequest?.page == 0 && videoList.value.isNullOrEmpty() && conferenceInfo.value != null
        }
        addSource(videoList) { update() }
        addSource(conferenceInfo) { update() }
    }
}
