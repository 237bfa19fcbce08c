/*
 * Passes each camera capture info on to the wrapped collector, except infos whose capturer state
 * is PROGRESS.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.VideoCaptureInfo

internal class CameraProgressFinishCollector(
    private val collector: FlowCollector<VideoCaptureInfo>,
) : FlowCollector<VideoCaptureInfo> {
    override suspend fun emit(value: VideoCaptureInfo) {
        // Any state other than PROGRESS passes through unchanged.
        if (value.state != CapturerState.PROGRESS) {
            collector.emit(value)
        }
    }
}
