/*
 * Holds a single check on the conference state for Java and Kotlin callers.
 */
package app.meeting.state

import app.meeting2.ConferenceState

object ConferenceStateHelper {
    /** True once the meeting connection is up. */
    @JvmStatic
    fun isConnectedState(state: ConferenceState?): Boolean = state == ConferenceState.CONNECTED
}
