/*
 * Applies a VideoLimit update: null muted clears muting, but null maxVideoFeeds keeps the current
 * feed limit.
 */
package net.evvotec.anymeeting.janus.features.settings

import model.VideoLimit

internal fun applyVideoLimitChange(settingsManager: SettingsManager, value: VideoLimit) {
    settingsManager.muted.value = value.muted ?: false
    value.maxVideoFeeds?.let { settingsManager.maxVideoFeeds.value = it }
}
