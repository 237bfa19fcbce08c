/*
 * Holds one call's rating details: whether it connected, meeting and attendee identity, and which
 * media features were used; outside callers build it only through the secondary constructor.
 */
package analytics

data class CallRatingData private constructor(
    val wasConnected: Boolean,
    val meetingCode: String?,
    val attendantId: Long,
    val email: String?,
    val name: String?,
    val role: String?,
    val usedOutgoingVideo: Boolean,
    val usedBlur: Boolean,
    val usedScreenShare: Boolean,
    val maxIncomingVideoCount: Int
) {
    /**
     * Public entry point: takes every field except usedBlur and forwards them in declared order to
     * the private constructor.
     */
    constructor(
        wasConnected: Boolean,
        meetingCode: String?,
        attendantId: Long,
        email: String?,
        name: String?,
        role: String?,
        usedOutgoingVideo: Boolean,
        usedScreenShare: Boolean,
        maxIncomingVideoCount: Int
    ) : this(
        wasConnected,
        meetingCode,
        attendantId,
        email,
        name,
        role,
        usedOutgoingVideo,
        // usedBlur is always reported as false
        false,
        usedScreenShare,
        maxIncomingVideoCount
    )
}
