/*
 * Builds a VideoSimulcastConfig from four combined inputs: video quality, stream count, maximum
 * frame size and the automatic-quality flag. The work is delegated to manager.mapConfig. The
 * trailing Continuation matches the shape of a suspend function of those four values, but it is
 * ignored and the result is returned directly.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import net.evvotec.anymeeting.janus.data.model.peer.VideoSimulcastConfig
import net.evvotec.anymeeting.janus.data.model.peer.VideoSize
import net.evvotec.anymeeting.janus.data.model.settings.VideoQuality
import kotlin.coroutines.Continuation

internal class ObserveBaseSimulcastConfig2(
    private val manager: VideoSubscriberConfigManager
) : Function5<VideoQuality, Int, VideoSize, Boolean, Continuation<*>, VideoSimulcastConfig> {

    override fun invoke(
        quality: VideoQuality,
        streamsCount: Int,
        maxFrame: VideoSize,
        automaticQuality: Boolean,
        continuation: Continuation<*>
    ): VideoSimulcastConfig = manager.mapConfig(
        quality = quality,
        streamsCount = streamsCount,
        maxFrame = maxFrame,
        automaticQuality = automaticQuality
    )
}
