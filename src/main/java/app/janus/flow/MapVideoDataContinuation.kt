/*
 * Picks the video connection info source for one publisher session and relays it to the collector.
 * If the session has a connection info flow, that flow is wrapped in FilterFlow. Otherwise the
 * capture manager flow is combined with the secondary string flow through MapVideoData.
 */
package app.janus.flow

import app.call.config.VideoConnectionInfo
import app.janus.peer.PeerConnectionPublisher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import rtc.media.CaptureManager

class MapVideoDataContinuation(
    private val shared: StateFlow<CaptureManager?>,
    private val secondary: Flow<String?>
) {
    suspend operator fun invoke(collector: FlowCollector<VideoConnectionInfo?>, session: PeerConnectionPublisher?) {

        val info=  session?.connectionInfoFlow
        // Without the publisher's own connection info, the video data is derived from the other flows
        val res: Flow<VideoConnectionInfo?> =  if(info!=null) FilterFlow(info) else {
            // transformLatest cancels the previous inner block when a new capture manager arrives,
            // so only the latest one feeds the combine.
            val x=shared.transformLatest(FlatMapLatestCollector())
            combine(x, secondary, MapVideoData())
        }


        // emitAll suspends until the chosen flow completes.
        collector.emitAll(res)

    }
}
