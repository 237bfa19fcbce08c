/*
 * Groups one attendee's identity, role flags and access token, with an optional nested set of
 * server addresses.
 */
package app.meeting2

data class AttendantConnectionInfo(
    val meetingCode: String,
    val attendantId: String,
    val attendantLoginId: String?,
    val isPresenter: Boolean,
    val attendantName: String,
    val attendantEmail: String,
    val attendantLocation: String?,
    val attendantType: String,
    val token: String,
    val isTrusted: Boolean,
    val isExternal: Boolean,
    val attendConnectionInfo: AttendConnectionInfo?
)
