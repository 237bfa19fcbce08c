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
) {
    /**
     * The account's time on the older meeting platform is over: it has moved to the SFU platform
     * (sfuEnabled), where the app starts its meetings; an account still on the older platform is
     * sent to the older app instead (the old-app alert).
     */
    fun isExpired(): Boolean = isSfuUser
}
