/*
 * True only when a non-null snapshot has both sendSounds and playSounds set; null gives false.
 */
package net.evvotec.anymeeting.janus.features.settings

import events.SettingsSnapshot

suspend fun isEchoLoopEnabled(settings: SettingsSnapshot?): Boolean {
    return settings?.run { sendSounds && playSounds } == true
}
