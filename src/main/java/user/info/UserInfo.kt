package user.info

/**
 * Only guid and the contact, PIN and URL fields may be null; name and email are always present.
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
    val hasCalendarIntegration: Boolean
)
