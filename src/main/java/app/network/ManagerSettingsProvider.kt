/*
 * Returns the settings manager's current participantCount on each call.
 */
package app.network

internal class ManagerSettingsProvider(
    private val manager: SettingsManager2,
) {

    operator fun invoke(): Int {
        return manager.participantCount
    }
}
