package domain.interactors

import androidx.lifecycle.LiveData
import repository.SettingsRepository
import repository.UpdateRepository

class UpdateInteractor(
    private val updateRepository: UpdateRepository,
    private val settingsRepository: SettingsRepository
) {
    /**
     * Plain pass-throughs to the repositories; the interactor adds no caching or validation.
     */
    fun isUpdateEnabled(): Boolean {
        return settingsRepository.isUpdateEnabled()
    }

    fun getUpdateInterval(): Int {
        return settingsRepository.getUpdateInterval()
    }

    /**
     * Flips the flag from isEnabled, not isUpdateEnabled, and returns the new value so callers
     * need not read it back.
     */
    fun toggleSetting(): Boolean {

        // Read and write are separate calls, so two concurrent toggles can both see the same old
        // value.
        val updatedSettingState = !settingsRepository.isEnabled()
        settingsRepository.setEnabled(updatedSettingState)
        return updatedSettingState
    }

    suspend fun checkForUpdate(): Boolean {
        return updateRepository.checkForUpdate()
    }

    fun hasPendingUpdate(): Boolean {
        return settingsRepository.hasPendingUpdate()
    }

    fun observeLatestVersion(): LiveData<String?> {
        return settingsRepository.observeLatestVersion()
    }

    fun observeUpdateAvailable(): LiveData<Boolean> {
        return settingsRepository.observeUpdateAvailable()
    }

    fun observeReleaseNotes(): LiveData<String?> {
        return settingsRepository.observeReleaseNotes()
    }

    fun clearUpdateState() {
        settingsRepository.clearUpdateState()
    }
}
