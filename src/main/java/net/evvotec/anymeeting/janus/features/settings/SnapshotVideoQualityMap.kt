/*
 * Maps each upstream settings snapshot to its video quality, emitting null when the snapshot is
 * null; every collect re-collects upstream.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import model.VideoQuality
import snapshot.SettingsSnapshot

class SnapshotVideoQualityMap(
    private val upstream: Flow<SettingsSnapshot?>
) : Flow<VideoQuality?> {
    override suspend fun collect(collector: FlowCollector<VideoQuality?>) {
        upstream.collect { snapshot ->
            collector.emit(snapshot?.videoQuality)
        }
    }
}
