package net.evvotec.anymeeting.meeting.ui.features.video.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.meeting2.VideoData
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import meeting.video.state.VideoData as UiVideoData

/**
 * Turns the meeting's video data into tile data for one video mode. The mode is fixed when the
 * mediator is built.
 */
class MeetingVideoInDataMediator(
    private val mapper: ConferenceDataMapper,
    private val videoMode: VideoMode,
    data: LiveData<Collection<VideoData>>?
) : MediatorLiveData<List<UiVideoData>>() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        if (data != null) {
            // Repeated equal collections are dropped before mapping, so unchanged data cause no new
            // list.
            addSource(
                data
                    .distinctUntilChanged2()
                    .map2 { list ->
                        list.mapNotNull {
                            // Data that the mapper turns into null are left out of the list.
                            mapper.transformVideoDataToUiVideoData(it, videoMode == VideoMode.ACTIVE_TALKER)
                        }
                    },
                { postValue(it) }
            )
        } else {
            // Posts an empty list so observers still get a value when there is no source.
            postValue(emptyList())
        }
    }
}
