/*
 * Implements SessionPreferences over three PrefsStorage instances, and each key it both writes and
 * reads stays in one store. The name and shortcuts live in userPrefs, the meeting code and email
 * in meetingPrefs, and the debug flag in debugPrefs.
 */
package app.prefs

import net.evvotec.anymeeting.common.data.cache.PrefsStorage

/**
 * [SessionPreferences] backed by three PrefsStorage instances
 */
class SessionPrefsStore(
    val userPrefs: PrefsStorage,
    private val debugPrefs: PrefsStorage,
    val meetingPrefs: PrefsStorage
) : SessionPreferences {
    /**
     * A missing value gives an empty list, but a stored empty string splits into one empty entry.
     */
    override fun getLastShortcuts(): List<String> =
        userPrefs.getString("LAST_SHORTCUTS")?.split('|') ?: emptyList()

    override fun saveLastJoinInfo(meetingCode: String, name: String, email: String?) {
        meetingPrefs.storeString("LAST_MEETING_CODE", meetingCode)
        userPrefs.storeString("LAST_NAME", name)
        meetingPrefs.storeString("LAST_EMAIL", email)
    }

    override fun isDebugMode(): Boolean = debugPrefs.getBoolean("DEBUG_MODE")

    override fun getLastEmail(): String? = meetingPrefs.getString("LAST_EMAIL")

    override fun getLastName(): String? = userPrefs.getString("LAST_NAME")
}
