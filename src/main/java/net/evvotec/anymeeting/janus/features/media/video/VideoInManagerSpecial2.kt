/*
 * For every incoming collection, emits whether shouldEnable.matches accepts it to the
 * shouldEnableQualityPicker collector, with one output per input and none dropped.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.FlowCollector
import settings.SettingsSelector

class VideoInManagerSpecial2(
    private val shouldEnableQualityPicker: FlowCollector<Boolean?>,
    private val shouldEnable: SettingsSelector
) : FlowCollector<Collection<*>> {
    override suspend fun emit(value: Collection<*>) {
        shouldEnableQualityPicker.emit(shouldEnable.matches(value))
    }
}
