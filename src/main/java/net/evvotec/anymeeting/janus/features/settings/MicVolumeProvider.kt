/*
 * Returns the manager's micVolume value directly, with no conversion.
 */
package net.evvotec.anymeeting.janus.features.settings

fun micVolumeOf(manager: SettingsManager): Int {
    return manager.micVolume
}
