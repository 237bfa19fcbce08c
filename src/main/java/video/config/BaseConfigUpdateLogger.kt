/*
 * Logs every new base simulcast config at debug level through the manager's logger, as a
 * suspending callback.
 */
package video.config

import app.call.config.VideoSimulcastConfig

internal class BaseConfigUpdateLogger(private val manager: VideoSubscriberConfigManager2) : suspend (VideoSimulcastConfig) -> Unit {
    override suspend fun invoke(config: VideoSimulcastConfig) {
        val logger = manager.logger
        val msg = "Base config updated $config"
        logger.d(msg)
    }
}
