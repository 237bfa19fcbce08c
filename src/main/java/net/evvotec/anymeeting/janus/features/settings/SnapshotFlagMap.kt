/*
 * Maps each upstream settings snapshot to its flag, emitting null for a null snapshot; every
 * collect re-collects upstream.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import snapshot.SettingsSnapshot

class SnapshotFlagMap(
    private val upstream: Flow<SettingsSnapshot?>
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect { snapshot ->
            collector.emit(snapshot?.flag)
        }
    }
}
