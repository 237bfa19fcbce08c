/*
 * Returns the snapshot's denoise level, or MEDIUM when the snapshot is null or yields no level.
 */
package net.evvotec.anymeeting.janus.features.settings

import events.SettingsSnapshot
import net.evvotec.anymeeting.janus.data.model.settings.DenoiseLevel

suspend fun denoiseLevelOf(settings: SettingsSnapshot?): DenoiseLevel {
    return settings?.denoiseLevel ?: DenoiseLevel.MEDIUM
}
