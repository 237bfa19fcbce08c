/*
 * An explicit videoQuality wins; otherwise WIFI takes the manager's videoQuality, and any other
 * network type, including null, takes maxVideoQuality.
 */
package net.evvotec.anymeeting.janus.features.settings

import net.evvotec.anymeeting.janus.data.model.settings.NetworkType
import net.evvotec.anymeeting.janus.data.model.settings.VideoQuality

suspend fun resolveNetworkQuality(
    manager: SettingsManager,
    networkType: NetworkType?,
    videoQuality: VideoQuality?
): VideoQuality? {
    return videoQuality
        ?: if (networkType == NetworkType.WIFI) manager.videoQuality else manager.maxVideoQuality
}
