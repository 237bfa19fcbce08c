/*
 * Suspend callback invoked with each base simulcast config; it only writes a message containing
 * that config through manager.logger.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import net.evvotec.anymeeting.janus.data.model.peer.VideoSimulcastConfig

internal class ObserveBaseSimulcastConfig1(
    private val manager: VideoSubscriberConfigManager
) : suspend (VideoSimulcastConfig) -> Unit {

    override suspend operator fun invoke(config: VideoSimulcastConfig) {
        manager.logger.d("Base config updated $config")
    }
}
