package net.evvotec.anymeeting.meeting.ui.features.video.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import connection.ConnectionStats
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import callstats.ConferenceStatsData

/**
 * Turns raw connection stats into tile data for one video mode. The mode is fixed when the
 * mediator is built.
 */
class MeetingVideoInDataMediator(
    private val mapper: ConferenceDataMapper,
    private val videoMode: VideoMode,
    data: LiveData<Collection<ConnectionStats>>?
) : MediatorLiveData<List<ConferenceStatsData>>() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        if (data != null) {
            // Repeated equal collections are dropped before mapping, so unchanged stats cause no
            // new list.
            addSource(
                data
                    .distinctUntilChanged2()
                    .map2 { list ->
                        list.mapNotNull {
                            // Stats that the mapper turns into null are left out of the list.
                            mapper.transformConnectionStats(it, videoMode == VideoMode.ACTIVE_TALKER)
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
