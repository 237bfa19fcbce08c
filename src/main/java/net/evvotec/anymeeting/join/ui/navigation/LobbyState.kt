/*
 * Merges three LiveData sources into one Boolean. Any change in a source recomputes the value from
 * the current values of all three. The value is set only when it differs, so observers never see
 * the same value twice in a row.
 */
package net.evvotec.anymeeting.join.ui.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.meeting2.ConferenceState

/**
 * Whether a join is under way, as the join and lobby screens show it: while a join was asked for
 * and the conference has not yet connected or failed, while the conference is connecting, or
 * while a meeting code is being loaded.
 */
class LobbyState(
    private val connecting: LiveData<Boolean>,
    private val conferenceState: LiveData<ConferenceState>,
    private val loadingMeetingCode: LiveData<String>
) : MediatorLiveData<Boolean>() {

    init {
        addSource(connecting) { update() }
        addSource(conferenceState) { update() }
        addSource(loadingMeetingCode) { update() }
    }

    private fun update() {
        val state = conferenceState.value
        // A join counts as pending only while connecting is true and the state is not CONNECTED,
        // ERROR or CLOSED, and a null state also counts. For example, connecting true, state null
        // and code null give true. Connecting true, state CONNECTED and code "" give false.
        val joinAsked = connecting.value == true &&
                state != ConferenceState.CONNECTED && state != ConferenceState.ERROR && state != ConferenceState.CLOSED
        val isConnecting = joinAsked || state == ConferenceState.CONNECTING || !loadingMeetingCode.value.isNullOrEmpty()
        if (value != isConnecting) {
            value = isConnecting
        }
    }
}
