/*
 * Holds the server addresses an attendee connects to, and any of them may be null.
 */
package app.meeting2

data class AttendConnectionInfo(
    val webServerAddress: String?,
    val mediaServerAddress: String?,
    val screenSharingServerAddress: String?,
    val webRTCGatewayServer: String?
)
