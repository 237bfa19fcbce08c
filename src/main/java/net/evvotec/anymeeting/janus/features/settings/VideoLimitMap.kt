/*
 * Turns a flow of a_2 values into VideoLimit values by collecting upstream through an
 * ObserveVideoLimitCollector built with SettingsSelector.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.a_2
import model.VideoLimit
import selector.SettingsSelector

class VideoLimitMap(private val upstream: Flow<a_2>) : Flow<VideoLimit> {
    override suspend fun collect(collector: FlowCollector<VideoLimit>) {
        upstream.collect(ObserveVideoLimitCollector(collector, SettingsSelector))
    }
}
