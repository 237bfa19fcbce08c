package app.janus.flow

import app.janus.peer.PeerConnectionPublisher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.h0_2
import kotlinx.coroutines.flow.j_2
import kotlinx.coroutines.flow.l0_2

class MapVideoDataContinuation(
    private val shared: l0_2<*>,
    private val secondary: Flow<*>
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, session: PeerConnectionPublisher?) {

        // A null session gives no info flow, which selects the fallback branch.
        val info=  session?.getVideoConnectionInfoFlow()
        // Without the publisher's own connection info, the video data is derived from the other flows
        val res: Flow<Any?> =  if(info!=null) FilterFlow(info) else {
            val x=j_2.v(shared, FlatMapLatestCollector())
            h0_2(x, secondary, MapVideoData())
        }


        // Suspends until the chosen flow completes, forwarding all of its values to the collector.
        collector.emitAll(res)

    }
}
