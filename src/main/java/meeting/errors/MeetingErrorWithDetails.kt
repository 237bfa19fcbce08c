/*
 * Meeting error identified by an integer code; its message shows the code's RoomErrorNames name.
 */
package meeting.errors

import errors.RoomErrorNames

class MeetingErrorWithDetails(
    val type: Int,
    cause: Throwable?,
    val details: String?
) : Exception("Meeting error ${RoomErrorNames.nameOf(type)}", cause) {
}
