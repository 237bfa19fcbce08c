/*
 * Converts each incoming snapshot into a SettingsState of three permission flags and forwards it
 * to the downstream collector, emitting exactly once per upstream value.
 */
package net.evvotec.anymeeting.janus.features.settings

import selectors.SettingsSelector
import snapshot.SettingsSnapshot
import kotlinx.coroutines.flow.FlowCollector
import state.SettingsState

class SettingsManagerMap5Collector(private val collector: FlowCollector<SettingsState>, private val selector: SettingsSelector) : FlowCollector<SettingsSnapshot?> {
    override suspend fun emit(value: SettingsSnapshot?) {
        // A null snapshot or null permissions gives false for that flag, so an all-false state is
        // still emitted instead of the value being skipped.
        val audio = value?.permissions?.canUseAudio() ?: false
        val video = value?.permissions?.canUseVideo() ?: false
        val screenSharing = value?.permissions?.canUseScreenShare() ?: false
        val settingsState = SettingsState(
            canUseAudio = audio,
            canUseVideo = video,
            canUseScreenshare = screenSharing
        )
        collector.emit(settingsState)    }
}
