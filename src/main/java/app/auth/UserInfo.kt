package app.auth

/**
 * Data class for individual user info
 * @param guid Unique id associated with the user's account
 * @param name User's name
 * @param email User's email
 * @param numberFree User's free number
 * @param numberToll User's toll number
 * @param presenterPIN User's presenter PIN
 * @param isSfuUser Whether the user is an SFU user
 * @param meetingUrl A url associated with this user account
 */
data class UserInfo(
    val guid: String?,
    val name: String,
    val email: String,
    val numberFree: String?,
    val numberToll: String?,
    val presenterPIN: String?,
    val shortcutURL: String?,
    val imageURL: String?,
    val meetingUrl: String?,
    val isSfuUser: Boolean,
    val hasCalendarIntegration: Boolean,
    val analyticsUserKey: Long?)
