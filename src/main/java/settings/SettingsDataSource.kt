/*
 * LiveData is offered for the values the UI watches, and plain calls for the rest.
 * incrementMeetingsCount both changes the stored count and returns an Int.
 */
package settings

import androidx.lifecycle.LiveData

/** The app's stored settings, as data/repository/storage/SettingsRepository keeps them. */
interface SettingsDataSource {
    fun observeHasCalendar(): LiveData<Boolean>
    fun hasCalendar(): Boolean
    fun observeLastShortcut(): LiveData<String?>
    fun incrementMeetingsCount(): Int
    fun isDebugMode(): Boolean
    fun setThemeId(themeId: Int)
    fun getThemeId(): Int
    fun setDebugMode(enabled: Boolean)
    fun observeDebugEnvironment(): LiveData<String?>
    fun setEndUserAgreementConfirmed()
    fun isEndUserAgreementConfirmed(): Boolean
}
