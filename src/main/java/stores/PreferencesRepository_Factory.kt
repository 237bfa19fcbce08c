/*
 * Each get makes a new SettingsRepository, typed as CallRatingStore, from three PrefsStorage
 * values. All three providers have the same type, so only their order tells them apart: user, then
 * meeting, then debug.
 */
package stores

import app.meeting.repository.SettingsRepository
import app.meeting.state.CallRatingStore
import javax.inject.Provider
import net.evvotec.anymeeting.common.data.cache.PrefsStorage

/**
 * Builds the meeting's settings store (SettingsRepository) from the user, meeting and debug prefs.
 */
class PreferencesRepository_Factory(
    private val userPrefsProvider: Provider<PrefsStorage>,
    private val meetingPrefsProvider: Provider<PrefsStorage>,
    private val debugPrefsProvider: Provider<PrefsStorage>
) : Provider<CallRatingStore> {
    override fun get(): CallRatingStore =
        SettingsRepository(userPrefsProvider.get(), meetingPrefsProvider.get(), debugPrefsProvider.get())
}
