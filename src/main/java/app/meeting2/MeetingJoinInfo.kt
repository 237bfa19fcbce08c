/*
 * Holds one meeting's join details: server and login URLs, code, host and title, dial-in numbers,
 * PINs, and lock, request and password flags.
 */
package app.meeting2

data class MeetingJoinInfo(
    val status: MeetingStatus,
    val meetingServerUrl: String?,
    val attendeeLoginUrl: String,
    val meetingCode: String,
    val hostDisplayName: String?,
    val title: String?,
    val phoneNumberFree: String?,
    val phoneNumberToll: String?,
    val presenterPIN: String?,
    val attendeePIN: String?,
    val isSfuMeeting: Boolean,
    val isLocked: Boolean,
    val allowJoinRequests: Boolean,
    val requiresPassword: Boolean
)
