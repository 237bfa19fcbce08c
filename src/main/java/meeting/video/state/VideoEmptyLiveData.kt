/*
 * Emits true when emptyMode is non-zero or the latest video list is non-empty. A null list counts
 * as empty. Without a source, the value stays at its initial emptyMode result.
 */
package meeting.video.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class VideoEmptyLiveData(
    private val emptyMode: Int,
    allVideosData: LiveData<List<VideoData>>?
) : MediatorLiveData<Boolean>() {

    private var hasVideos = false

    init {
        value = emptyMode != 0 || hasVideos
        allVideosData?.let {
            addSource(it) { onVideosChanged(it) }
        }
    }

    private fun onVideosChanged(videoData: List<VideoData>?) {
        val videos = videoData?.isNotEmpty() ?: false

        hasVideos = videos
        value = emptyMode != 0 || videos
    }
}
