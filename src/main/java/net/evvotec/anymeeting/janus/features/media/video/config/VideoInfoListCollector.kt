package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.FlowCollector
import sessions.ActiveSessionRecord

/**
 * Filters session records into video ids. Only records that have video and a connected state
 * become VideoId pairs, and the list is forwarded downstream.
 */
class VideoInfoListCollector<T>(private val collector: FlowCollector<List<VideoSubscriberConfigManager.VideoId>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The value is cast to a collection of session records, so a value that is not a
        // Collection throws. An empty collection still emits an empty list.
        val result = (value as Collection<ActiveSessionRecord>)
            .mapNotNull { record ->
                record
                    .takeIf { it.hasVideo && it.connectionState.isConnected() }
                    ?.let { VideoSubscriberConfigManager.VideoId(it.attendeeId, it.handleId) }
            }
        collector.emit(result)
    }
}
