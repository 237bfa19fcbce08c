package meetingstatus

import app.meeting2.ConferenceState

/**
 * What the meeting status notification shows: the conference state, the mic state and which
 * actions (mic, end meeting) the user may take. MeetingStatusMediator builds it.
 */
data class MeetingStatusData(
    val state: ConferenceState,
    val isMuted: Boolean,
    val isMicAvailable: Boolean,
    val canEndMeeting: Boolean
)
