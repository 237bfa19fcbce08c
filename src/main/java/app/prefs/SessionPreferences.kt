/*
 * Lets the join screens save and read the user's last join details and the debug flag.
 */
package app.prefs

/**
 * What the join screens remember between sessions: last shortcuts, meeting code, name and e-mail,
 * and the debug switch.
 */
interface SessionPreferences {
    fun getLastShortcuts(): List<String>

    /**
     * The meeting code and name are required, but the e-mail may be absent.
     */
    fun saveLastJoinInfo(meetingCode: String, name: String, email: String?)

    fun isDebugMode(): Boolean

    fun getLastEmail(): String?

    fun getLastName(): String?
}
