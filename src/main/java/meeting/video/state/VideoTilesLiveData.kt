/*
 * Turns the raw feed collection into a list of UI tiles. The source is passed through
 * distinctUntilChanged2, each feed is mapped with the mapper, and feeds the mapper turns into null
 * are dropped. The flag given to the mapper is true only when speakerMode is ACTIVE_TALKER.
 */
package meeting.video.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.mapTo
import app.meeting2.VideoData as VideoFeed
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper as VideoDataMapper
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

class VideoTilesLiveData(
    private val mapper: VideoDataMapper,
    private val speakerMode: VideoMode?,
    allVideosData: LiveData<Collection<VideoFeed>>?
) : MediatorLiveData<List<VideoData>>() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    init {
        if (allVideosData != null) {
            addSource(allVideosData.distinctUntilChanged2().mapTo { list ->
                list.map { mapper.transformVideoDataToUiVideoData(it, speakerMode == VideoMode.ACTIVE_TALKER) }
                    .mapNotNull { it }
            }) {
                value = it
            }
        } else {
            // postValue sets the empty list asynchronously, so value is still null right after
            // construction.
            postValue(emptyList())
        }
    }

}
