/*
 * Implements SettingsDataSource over three preference stores: a per-user store (calendar provider,
 * shortcuts, meeting count, agreement flag), an app-wide store (theme) and a debug store (debug
 * flag and environment). Observe methods wrap a stored string in LiveData and map it. Plain
 * getters and setters read and write the store directly.
 */
package net.evvotec.anymeeting.data.repository.storage

import androidx.lifecycle.LiveData
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import app.livedata3.distinctUntilChanged
import app.livedata3.mapTo
import config.server.ServerConfig
import settings.SettingsDataSource

internal class SettingsRepository(
	private val userPrefStorage: PrefsStorage,
	private val appPrefStorage: PrefsStorage,
	private val debugPrefsStorage: PrefsStorage
) : SettingsDataSource {

	/**
	 * True whenever any provider string is stored. distinctUntilChanged keeps observers quiet when
	 * one provider is replaced by another.
	 */
	override fun observeHasCalendar(): LiveData<Boolean> =
		userPrefStorage.observePrefString("PREF_CALENDAR_PROVIDER").mapTo { it != null }
			.distinctUntilChanged()

	override fun hasCalendar(): Boolean = userPrefStorage.getString("PREF_CALENDAR_PROVIDER") != null

	// Exposes only the first entry of the '|'-separated list.
	override fun observeLastShortcut(): LiveData<String?> =
		userPrefStorage.observePrefString("LAST_SHORTCUTS").mapTo { it?.split('|')?.firstOrNull() }.distinctUntilChanged()

	// Returns the count before the increment; the stored value wraps to 0 at Int.MAX_VALUE.
	override fun incrementMeetingsCount(): Int {
		// For example, a stored 5 becomes 6 and 5 is returned. The first call on an empty store
		// returns 0.
		val current = userPrefStorage.getInt("MEETINGS_COUNT", 0)
		userPrefStorage.storeInt("MEETINGS_COUNT", if (current < Int.MAX_VALUE) current + 1 else 0)
		return current
	}

	override fun isDebugMode(): Boolean = debugPrefsStorage.getBoolean("DEBUG_MODE")

	override fun setThemeId(themeId: Int) = appPrefStorage.storeInt("THEME_ID", themeId)

	override fun getThemeId(): Int = appPrefStorage.getInt("THEME_ID")

	override fun setDebugMode(enabled: Boolean) = debugPrefsStorage.storeBoolean("DEBUG_MODE", enabled)

	/**
	 * Reads a resource-keyed string from the debug store, passing the current ServerConfig
	 * environment name as the second argument.
	 */
	override fun observeDebugEnvironment(): LiveData<String?> =
		debugPrefsStorage.observePrefString(R.string.settings_key_debug_environment, ServerConfig.environment.name, false)

	override fun setEndUserAgreementConfirmed() = userPrefStorage.storeBoolean("END_USER_AGREEMENT_CONFIRMED", true)

	/**
	 * Stays false until setEndUserAgreementConfirmed runs. Nothing in this class sets it back to
	 * false.
	 */
	override fun isEndUserAgreementConfirmed(): Boolean = userPrefStorage.getBoolean("END_USER_AGREEMENT_CONFIRMED", false)
}
