package videopage

import androidx.lifecycle.LiveData
import meeting.video.state.VideoData

/**
 * One page of the video grid: its index and the tiles its mediator gives (null until the page's
 * source is known).
 */
class PageRequest(
    val page: Int,
    val videos: LiveData<List<VideoData>>?
)
