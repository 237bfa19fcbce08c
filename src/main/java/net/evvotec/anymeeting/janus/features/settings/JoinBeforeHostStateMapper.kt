/*
 * Builds a ConferenceStatus from the snapshot's isHost and waitForHost, or a default-constructed
 * one when the snapshot is null.
 */
package net.evvotec.anymeeting.janus.features.settings

import conference.ConferenceStatus
import events.SettingsSnapshot

suspend fun joinBeforeHostStateOf(settings: SettingsSnapshot?): ConferenceStatus {
    return settings?.run { ConferenceStatus(isHost, waitForHost) }
        ?: ConferenceStatus()
}
