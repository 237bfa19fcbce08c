/*
 * Writes a VideoLimit into the settings manager: null muted becomes false, and null maxVideoFeeds
 * becomes 12.
 */
package net.evvotec.anymeeting.janus.features.settings

import model.VideoLimit

internal fun applyVideoLimit(settingsManager: SettingsManager, value: VideoLimit) {
    settingsManager.muted.value = value.muted ?: false
    settingsManager.maxVideoFeeds.value = value.maxVideoFeeds ?: 12
}
