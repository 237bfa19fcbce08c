/*
 * Turns each JSON array it receives into a VideoLimit and forwards it downstream.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import mapping.SettingsSelector
import model.VideoLimit

internal class VideoLimitArrayCollector<T>(
    private val downstream: FlowCollector<VideoLimit>,
    private val selector: SettingsSelector
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-array values throw ClassCastException. Index 0 gives the flag and index 1 gives the
        // limit; missing, non-primitive or mistyped entries become null, so [true, "x"] yields
        // enabled true and limit null.
        val arrayValue = value as JsonArray
        downstream.emit(
            value = VideoLimit(
                isVideoLimitEnabled = (arrayValue.getOrNull(0) as? JsonPrimitive)?.booleanOrNull,
                videoLimit = (arrayValue.getOrNull(1) as? JsonPrimitive)?.intOrNull
            )
        )
    }
}
