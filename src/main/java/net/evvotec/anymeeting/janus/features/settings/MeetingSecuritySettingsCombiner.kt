/*
 * Returns null if either input is null, else a settings copy whose isSecure is enabled AND the
 * existing isSecure.
 */
package net.evvotec.anymeeting.janus.features.settings

import conference.ConferenceState2

suspend fun combineMeetingSecuritySettings(
    settings: ConferenceState2?,
    enabled: Boolean?,
): ConferenceState2? {
    return when {
        enabled == null || settings == null -> null
        else -> settings.copy(isSecure = enabled && settings.isSecure)
    }
}
