/*
 * Wraps a flow of JSON primitives so that collecting it yields VideoLimit values, each mapped by
 * VideoLimitElementCollector.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonPrimitive
import mapping.SettingsSelector
import model.VideoLimit

internal class VideoLimitElementFlow(private val source: Flow<JsonPrimitive>) : Flow<VideoLimit> {

    override suspend fun collect(collector: FlowCollector<VideoLimit>) {
        // The flow is cold, so every collect call collects the source again.
        source.collect(
            VideoLimitElementCollector(collector, SettingsSelector)
        )
    }
}
