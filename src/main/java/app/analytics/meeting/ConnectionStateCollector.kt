package app.analytics.meeting

import app.janus.connection.MeetingState
import app.util.RtcAnalyticsLogger
import attendee.MeetingErrorTypes
import errors.MeetingException

/**
 * Returns null and sets no keys while connection stats are absent.
 */
internal class ConnectionStateCollector(private val manager: MeetingStatsManager) {
    // Stores the meeting state and its error name as logger keys while stats are present
    suspend operator fun invoke(state: MeetingState, error: MeetingException?): Unit? =
        manager.ratingState.value?.let {
            RtcAnalyticsLogger.setCustomKey("meeting_state", state.name)
            val errorCode = error?.errorType
            // A missing or zero error code writes an empty name, clearing any earlier error.
            RtcAnalyticsLogger.setCustomKey(
                "meeting_state_error",
                if (errorCode != null && errorCode != 0) MeetingErrorTypes.meetingErrorName(errorCode) else ""
            )
        }
}
