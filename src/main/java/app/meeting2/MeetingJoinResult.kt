/*
 * Pairs a join flag with the meeting's join and connection details.
 */
package app.meeting2

class MeetingJoinResult(
    val isJoined: Boolean,
    val meetingJoinInfo: MeetingJoinInfo,
    val attendantConnectionInfo: AttendantConnectionInfo
)
