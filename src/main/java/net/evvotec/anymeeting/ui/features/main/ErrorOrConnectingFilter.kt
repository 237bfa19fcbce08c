/*
 * Predicate that is true only for ConferenceState.ERROR or ConferenceState.CONNECTING, and false
 * for every other state.
 */
package net.evvotec.anymeeting.ui.features.main

import app.meeting2.ConferenceState

internal object ErrorOrConnectingFilter : (ConferenceState) -> Boolean {
    override fun invoke(state: ConferenceState): Boolean {
        return state == ConferenceState.ERROR || state == ConferenceState.CONNECTING;
    }
}
