/*
 * Combines a simulcast config with a per-id video reporting map by delegating to
 * manager.mapVideoSimulcastConfigList; the trailing Continuation fits a suspend-lambda shape and
 * goes unused.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import net.evvotec.anymeeting.janus.data.model.peer.VideoSimulcastConfig
import kotlin.coroutines.Continuation

internal class ObserveSimulcastConfig1(
    private val manager: VideoSubscriberConfigManager
) : Function3<VideoSimulcastConfig, Map<Long, Int>, Continuation<*>, Any?> {

    override fun invoke(
        config: VideoSimulcastConfig,
        videoReporting: Map<Long, Int>,
        continuation: Continuation<*>
    ): Any? = manager.mapVideoSimulcastConfigList(config, videoReporting)
}
