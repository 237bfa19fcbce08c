/*
 * Chooses the video info source: a publisher's filtered connection flow when available, otherwise
 * local capturer data.
 */
package screenshare

import app.call.config.SourcePublisherConfig
import app.janus.peer.PeerConnectionPublisher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import rtc.media.CaptureManager

class VideoDataFlatMap(
    private val manager: StateFlow<CaptureManager?>,
    private val publisherFlow: Flow<SourcePublisherConfig?>
) {
    /**
     * Without a publisher or its flow, switches to the newest capturer's sync flow and pairs it
     * with the latest session config via VideoDataBuilder.
     */
    fun flatMap(publisher: PeerConnectionPublisher?) =
        publisher?.getVideoConnectionInfoFlow()?.run { FilteredVideoDataFlow(this) }
            ?: manager.flatMapLatest { CapturerFlatMap().map(it) }
                .combine(publisherFlow) { video, session -> VideoDataBuilder(video, session).build() }
}
