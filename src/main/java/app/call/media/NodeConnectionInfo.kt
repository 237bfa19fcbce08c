/*
 * Holds one connection's URL, meeting code, host and presenter flags, and attendant login info.
 */
package app.call.media

import connection.AttendantLoginInfo

data class NodeConnectionInfo(
    val url: String,
    val meetingCode: String,
    val isHost: Boolean,
    val isPresenter: Boolean,
    val attendantLoginInfo: AttendantLoginInfo
)
