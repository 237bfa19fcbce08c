/*
 * Immutable record of one call's facts: connection result, meeting and attendant identity, host
 * role, and which video features were used.
 */
package net.evvotec.anymeeting.common.data.model

data class CallRatingData(
    val wasConnected: Boolean,
    val meetingCode: String,
    val attendantId: Long,
    val email: String,
    val name: String?,
    val isHost: Boolean,
    val usedOutgoingVideo: Boolean,
    val usedBlur: Boolean,
    val usedScreenShare: Boolean,
    val maxIncomingVideoCount: Int
)
