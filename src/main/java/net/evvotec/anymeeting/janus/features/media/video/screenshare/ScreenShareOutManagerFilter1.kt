package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import model.ScreenShareStatus

import util.isTrue

internal class ScreenShareOutManagerFilter1(
    private val upstream: Flow<ScreenShareStatus?>,
) : Flow<ScreenShareStatus?> {
    /**
     * isTrue is applied to a possibly-null flag, so a null status or null flag counts as false and
     * is dropped.
     */
    override suspend fun collect(collector: FlowCollector<ScreenShareStatus?>) {
        // Only items whose flag holds are passed on; null items are dropped.
        upstream.collect { if (it?.flag.isTrue()) collector.emit(it) }
    }
}
