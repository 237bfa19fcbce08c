/*
 * Holds what a join request needs: the meeting identifier, user name, email, an optional password
 * and flags. Defaults mean no password, a password that is not a hash, and trying to join before
 * the host.
 */
package net.evvotec.anymeeting.meeting.domain.model.conference

import java.io.Serializable

data class MeetingJoinData(
    val meetingIdentifier: String,
    val userName: String,
    val email: String,
    val password: String? = null,
    val isPasswordHash: Boolean = false,
    val tryJoinBeforeHost: Boolean = true,
    val externalEventId: String? = null
) : Serializable {
    companion object {
        /**
         * Copies every other field, replaces the password and sets isPasswordHash to false for the
         * new value.
         */
        @JvmStatic
        fun withPassword(data: MeetingJoinData, password: String?): MeetingJoinData = MeetingJoinData(
            meetingIdentifier = data.meetingIdentifier,
            userName = data.userName,
            email = data.email,
            password = password,
            isPasswordHash = false,
            tryJoinBeforeHost = data.tryJoinBeforeHost,
            externalEventId = data.externalEventId
        )
    }

}
