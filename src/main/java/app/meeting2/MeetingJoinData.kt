/*
 * Holds the join inputs; the password is optional and the flag marks it as a hash.
 */
package app.meeting2

import java.io.Serializable

data class MeetingJoinData(
    val meetingIdentifier: String,
    val userName: String,
    val email: String,
    val password: String? = null,
    val isPasswordHash: Boolean = false,
) : Serializable
