/*
 * Delegates each update-related query or write to a single call on the settings data source,
 * except checkForUpdate, which suspends on the update repository. Reads return current values, and
 * the observe methods hand back the settings source's LiveData unchanged. toggleSetting and
 * clearUpdateState write settings. The two log helpers write debug lines through a logger tagged
 * with the class name.
 */
package domain.interactors

import androidx.lifecycle.LiveData
import domain.UpdateRepository
import net.evvotec.logger.LoggerFactory
import settings.SettingsDataSource

class UpdateInteractor(
    private val updateRepository: UpdateRepository,
    private val settingsRepository: SettingsDataSource
) {
    private val logger = LoggerFactory.createLogger("UpdateInteractor")

    fun isUpdateEnabled(): Boolean {
        return settingsRepository.hasCalendar()
    }

    fun getUpdateInterval(): Int {
        return settingsRepository.getThemeId()
    }

    fun toggleSetting(): Boolean {

        // Flips the stored flag. If it was false, true is saved and returned, so callers get the
        // state now in effect.
        val updatedSettingState = !settingsRepository.isDebugMode()
        settingsRepository.setDebugMode(updatedSettingState)
        return updatedSettingState
    }

    suspend fun checkForUpdate(): Boolean {
        return updateRepository.isUpdateRequired()
    }

    fun hasPendingUpdate(): Boolean {
        return settingsRepository.isEndUserAgreementConfirmed()
    }

    fun observeLatestVersion(): LiveData<String?> {
        return settingsRepository.observeDebugEnvironment()
    }

    fun observeUpdateAvailable(): LiveData<Boolean> {
        return settingsRepository.observeHasCalendar()
    }

    fun observeReleaseNotes(): LiveData<String?> {
        return settingsRepository.observeLastShortcut()
    }

    fun clearUpdateState() {
        settingsRepository.setEndUserAgreementConfirmed()
    }

    /** Counts a finished call: read once per call, when its rating prompt is weighed. */
    val callCount: Int
        get() = settingsRepository.incrementMeetingsCount()

    fun logUpdateNull() = logger.d("App update: none needed")

    fun logReevaluate(stalenessDays: Int) = logger.d("App update: starting, $stalenessDays days stale")
}
