/*
 * Describes a meeting failure as a Serializable value: a Type category plus an optional message
 * and optional join data, both defaulting to null.
 */
package net.evvotec.anymeeting.meeting.domain.exceptions

import java.io.Serializable
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinData

data class MeetingError(
    val type: Type,
    val message: String? = null,
    val joinData: MeetingJoinData? = null
) : Serializable {

    /**
     * These are the failure categories. Enums serialize by constant name, so renaming a constant
     * can stop earlier serialized MeetingError instances from being read.
     */
    enum class Type {
        EMAIL_LOGGED_IN,
        EMAIL_INVALID,
        NOT_FOUND,
        NOT_HOSTING,
        WRONG_MEETING_URL,
        WRONG_MEETING_CODE,
        NO_INTERNET,
        COMPLETED,
        KICKED,
        HOST_FINISHED_MEETING,
        ARCHIVED,
        NOT_STARTED,
        LOCKED,
        LOCKED_LOBBY,
        LOCKED_AND_DECLINED,
        FULL,
        ALREADY_STARTED,
        STARTING_SECOND_MEETING,
        JOINING_SECOND_MEETING,
        NOT_AUTHORIZED,
        SERVER_ERROR,
        MCU_MEETING,
        SECURED_MEETING,
        SECURED_MEETING_URL_INVALID,
        SECURED_MEETING_PASSWORD_INVALID,
        JOIN_CANCELLED,
        JOIN_BEFORE_HOST_FAILED
    }
}
