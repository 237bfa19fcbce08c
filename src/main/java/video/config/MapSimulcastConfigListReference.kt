/*
 * Forwards a simulcast config and a Long-keyed map to the manager's mapVideoSimulcastConfigList;
 * the continuation parameter is accepted but not used.
 */
package video.config

import app.call.config.VideoSimulcastConfig
import kotlin.coroutines.Continuation

internal class MapSimulcastConfigListReference(
    private val receiver: VideoSubscriberConfigManager2
) : (VideoSimulcastConfig, Map<Long, *>, Continuation<*>) -> Any? {

    override fun invoke(p1: VideoSimulcastConfig, p2: Map<Long, *>, p3: Continuation<*>): Any? {
        return receiver.mapVideoSimulcastConfigList(p1, p2)
    }
}
