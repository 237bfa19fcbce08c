/*
 * A function object that returns the given conference state unchanged.
 */
package net.evvotec.anymeeting.meeting.data.repository

import app.meeting2.ConferenceState

private object ConferenceStateIdentity : (ConferenceState) -> ConferenceState {

    override fun invoke(state: ConferenceState): ConferenceState {
        return state
    }
}
