/*
 * Turns each JSON primitive it receives into a VideoLimit that carries only the limit, with the
 * enabled flag always null.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import mapping.SettingsSelector
import model.VideoLimit

internal class VideoLimitElementCollector<T>(
    private val downstream: FlowCollector<VideoLimit>,
    private val selector: SettingsSelector
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-primitive values throw ClassCastException. Content that is not an integer, such as
        // 2.5, gives a null limit.
        val elementValue = value as JsonPrimitive
        downstream.emit(
            value = VideoLimit(
                isVideoLimitEnabled = null,
                videoLimit = elementValue.intOrNull
            )
        )
    }
}
