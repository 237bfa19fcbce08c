/*
 * Turns a flow of nullable settings snapshots into a flow of SettingsState by wrapping each
 * downstream collector in SettingsManagerMap5Collector, so the mapping runs separately for every
 * collection.
 */
package net.evvotec.anymeeting.janus.features.settings

import selectors.SettingsSelector
import snapshot.SettingsSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import state.SettingsState

class SettingsManagerMap5(
    private val flow: Flow<SettingsSnapshot?>
) : Flow<SettingsState> {

    override suspend fun collect(collector: FlowCollector<SettingsState>) {
        flow.collect(
            SettingsManagerMap5Collector(collector, SettingsSelector)
        )
    }
}
