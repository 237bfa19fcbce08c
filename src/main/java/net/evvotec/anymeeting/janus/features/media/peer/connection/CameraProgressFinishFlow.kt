/*
 * Wraps an upstream flow of camera capture infos so that collectors never see infos whose capturer
 * state is PROGRESS.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.VideoCaptureInfo

/** Filters out camera infos whose capturer is still in progress. */
internal class CameraProgressFinishFlow(
    private val upstream: Flow<VideoCaptureInfo>,
) : Flow<VideoCaptureInfo> {
    override suspend fun collect(collector: FlowCollector<VideoCaptureInfo>) {
        // Each collect call collects upstream again through a new filtering collector; this flow
        // keeps no state of its own.
        upstream.collect(CameraProgressFinishCollector(collector))
    }
}
