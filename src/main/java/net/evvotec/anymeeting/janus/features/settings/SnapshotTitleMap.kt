/*
 * Maps each upstream settings snapshot to its title, emitting null for a null snapshot; every
 * collect re-collects upstream.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import snapshot.SettingsSnapshot

class SnapshotTitleMap(
    private val upstream: Flow<SettingsSnapshot?>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { snapshot ->
            collector.emit(snapshot?.title)
        }
    }
}
