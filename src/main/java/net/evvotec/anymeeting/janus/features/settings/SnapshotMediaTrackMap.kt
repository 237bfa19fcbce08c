/*
 * Maps each upstream settings snapshot to its media track info, emitting null when the snapshot is
 * null; every collect re-collects upstream.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import model.MediaTrackInfo
import snapshot.SettingsSnapshot

class SnapshotMediaTrackMap(
    private val upstream: Flow<SettingsSnapshot?>
) : Flow<MediaTrackInfo?> {
    override suspend fun collect(collector: FlowCollector<MediaTrackInfo?>) {
        upstream.collect { snapshot ->
            collector.emit(snapshot?.mediaTrack)
        }
    }
}
