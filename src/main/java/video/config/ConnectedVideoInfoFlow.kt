/*
 * Turns a flow of video connection info lists into a flow of ConnectedVideoInfo lists. Collecting
 * it collects upstream through ConnectedVideoInfoCollector, which filters and maps each list
 * before passing it downstream. Each upstream list yields exactly one downstream list, which may
 * be empty.
 */
package video.config

import app.call.config.VideoConnectionInfo
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectedVideoInfoFlow(private val upstream: Flow<List<VideoConnectionInfo>>) :
    Flow<List<VideoSubscriberConfigManager.ConnectedVideoInfo>> {

    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<List<VideoSubscriberConfigManager.ConnectedVideoInfo>>) {
        upstream.collect(ConnectedVideoInfoCollector(collector))
    }

    class ConnectedVideoInfoCollector(
        private val downstream: FlowCollector<List<VideoSubscriberConfigManager.ConnectedVideoInfo>>
    ) : FlowCollector<List<VideoConnectionInfo>> {
        /**
         * Example: for infos [enabled+connected A, disabled B, enabled+not connected C], only A's
         * attendeeId and handleId are emitted, and list order is kept.
         */
        override suspend fun emit(value: List<VideoConnectionInfo>) {
            // Only enabled infos whose state is connected are passed on
            downstream.emit(value.mapNotNull { info ->
                if (info.isEnabled && info.state.isConnected()) {
                    VideoSubscriberConfigManager.ConnectedVideoInfo(info.attendeeId, info.handleId)
                } else {
                    null
                }
            })
        }
    }
}
