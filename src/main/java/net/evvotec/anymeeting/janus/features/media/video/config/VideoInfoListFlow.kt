package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import sessions.ActiveSessionRecord

/**
 * Each collect subscribes to the wrapped record flow and maps every emission through
 * VideoInfoListCollector into connected video ids.
 */
class VideoInfoListFlow(
    private val flow: Flow<Collection<ActiveSessionRecord>>
) : Flow<List<VideoSubscriberConfigManager.VideoId>> {
    override suspend fun collect(collector: FlowCollector<List<VideoSubscriberConfigManager.VideoId>>) {
        flow.collect(VideoInfoListCollector(collector))
    }
}
