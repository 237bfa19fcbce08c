/*
 * Meeting failure carrying a Type category and an optional detail; both are put into the message,
 * and no cause is ever attached.
 */
package net.evvotec.anymeeting.janus.data.model.errors

class MeetingError(
    val type: Type,
    val detail: String?,
) : Exception("Meeting error $type: $detail", null) {
    enum class Type {
        MEETING_FULL,
        MEETING_LOCKED,
        MEETING_LOCKED_AND_DECLINED,
        KICKED_FROM_MEETING,
        MEETING_COMPLETED,
        USER_ALREADY_EXISTS,
        UNKNOWN
    }
}
