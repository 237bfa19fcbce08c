/*
 * Holds the host, shortcut URL, number and presenter PIN for a user's meeting.
 */
package meetingdata

/**
 * Since the primary constructor is private, callers use the secondary one, which fixes the scheme.
 */
data class UserMeetingInfo private constructor(
    private val scheme: String,
    val shortcutUrl: String?,
    val host: String,
    val number: String?,
    val presenterPIN: String?
) {
    // The scheme is always "https"; it still takes part in equals, hashCode and toString.
    constructor(
        shortcutUrl: String?,
        host: String,
        number: String?,
        presenterPIN: String?
    ) : this("https", shortcutUrl, host, number, presenterPIN)
}
