/*
 * Waits the slowlink check interval once, then emits the current videoCountByHandle map. For
 * example, a setting of 0 waits one second and 5 waits five seconds.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class VideoCountTicker(private val manager: VideoSubscriberConfigManager) :
    suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // The interval is in seconds, at least one
        delay(manager.settings.slowlinkCheckInterval.coerceAtLeast(1) * 1000L)
        collector.emit(manager.videoCountByHandle.value)
    }
}
