/*
 * Sets the settings manager's muted value back to false.
 */
package net.evvotec.anymeeting.janus.features.settings

internal fun resetMuted(settingsManager: SettingsManager) {
    settingsManager.muted.value = false
}
