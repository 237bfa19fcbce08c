package net.evvotec.anymeeting.meeting.data.repository

import net.evvotec.anymeeting.meeting.domain.model.conference.ConferenceState

/**
 * Identity mapping for conference states, returned unchanged; as a singleton it can be passed
 * wherever a state transform is expected.
 */
private object ConferenceStateIdentity : (ConferenceState) -> ConferenceState {

    override fun invoke(state: ConferenceState): ConferenceState {
        return state
    }
}
