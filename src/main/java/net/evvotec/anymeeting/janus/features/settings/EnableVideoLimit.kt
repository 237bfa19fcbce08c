/*
 * Always turns muting on and sets the feed limit from the value, defaulting to 12.
 */
package net.evvotec.anymeeting.janus.features.settings

import model.VideoLimitEnabled

internal fun enableVideoLimit(settingsManager: SettingsManager, value: VideoLimitEnabled) {
    settingsManager.muted.value = true
    settingsManager.maxVideoFeeds.value = value.maxVideoFeeds ?: 12
}
