/*
 * Function object that forwards the quality, int, size and flag to the manager's mapConfig,
 * ignoring the continuation and returning the result directly.
 */
package video.config

import app.call.config.VideoSize
import app.call.media.VideoQuality
import kotlin.coroutines.Continuation

internal class MapConfigReference(
    private val receiver: VideoSubscriberConfigManager2
) : (VideoQuality, Int, VideoSize, Boolean, Continuation<*>) -> Any? {
    override fun invoke(p1: VideoQuality, p2: Int, p3: VideoSize, p4: Boolean, p5: Continuation<*>): Any? {
        return receiver.mapConfig(p1, p2, p3, p4)
    }
}
