package meeting.errors

import errortypes.ErrorTypes

/**
 * The message shows the type's name, while details holds extra text that the message leaves out.
 */
class MeetingErrorWithDetails(
    val type: Int,
    cause: Throwable?,
    val details: String?
) : Exception("Meeting error ${ErrorTypes.nameOf(type)}", cause) {
}
