/*
 * Profile facts are read live from the IUserInfoProvider on every access. The typed-in defaults
 * and recent codes come from two preference stores. rememberUserInput writes the latest entries
 * and moves the code to the front of the list that getRecentCodes reads back.
 */
package session

import app.prefs.SessionPrefsStore
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider

/**
 * What the join screen knows of the user: the signed-in profile, and otherwise the name, e-mail and
 * meeting codes last typed there, kept under the same preference keys the meeting storage uses
 * (LAST_NAME and LAST_SHORTCUTS in the user store, LAST_EMAIL in the app store).
 */
class UserInfoProvider(
    private val userInfoProvider: IUserInfoProvider,
    private val userPrefs: PrefsStorage,
    private val appPrefs: PrefsStorage
) {
    /** As the join component builds it: the user and meeting stores of the session preferences. */
    constructor(userInfoProvider: IUserInfoProvider, sessionPrefs: SessionPrefsStore) :
            this(userInfoProvider, sessionPrefs.userPrefs, sessionPrefs.meetingPrefs)

    val isLoggedIn: Boolean
        get() = userInfoProvider.isLoggedIn

    /** Signed in, but without a profile e-mail of its own. */
    val isGuest: Boolean
        get() = isLoggedIn && userInfoProvider.userEmail.isNullOrEmpty()

    val userName: String?
        get() = userInfoProvider.userName

    val userEmail: String?
        get() = userInfoProvider.userEmail

    val defaultName: String
        get() = userPrefs.getString("LAST_NAME").orEmpty()

    val defaultEmail: String
        get() = appPrefs.getString("LAST_EMAIL").orEmpty()

    fun rememberUserInput(code: String, name: String, email: String) {
        appPrefs.storeString("LAST_MEETING_CODE", code)
        userPrefs.storeString("LAST_NAME", name)
        appPrefs.storeString("LAST_EMAIL", email)
        // The newest code goes first; the list keeps 50.
        val codes = getRecentCodes().toMutableList()
        // Removing first keeps codes unique. With a stored list B|A, entering A gives A|B, not
        // A|B|A.
        codes.remove(code)
        codes.add(0, code)
        // Past 50 the oldest codes drop off. A full list of 50 plus a new code loses its last
        // entry.
        userPrefs.storeString("LAST_SHORTCUTS", codes.take(50).joinToString("|"))
    }

    /**
     * A missing key gives an empty list, and empty pieces from stray separators are dropped.
     */
    fun getRecentCodes(): List<String> =
        userPrefs.getString("LAST_SHORTCUTS")?.split('|')?.filter { it.isNotEmpty() }.orEmpty()
}
