package app.meeting.util

import app.meeting2.ConferenceState

/**
 * Whether no meeting connection is open in this state (IDLE, CLOSED or none), as the meeting
 * screens read it: a new meeting may be joined, and the conference service lets go of the
 * meeting on the change to true.
 */
fun ConferenceState?.isConnectionClosed(): Boolean =
    this == null || this in arrayOf(ConferenceState.IDLE, ConferenceState.CLOSED)
