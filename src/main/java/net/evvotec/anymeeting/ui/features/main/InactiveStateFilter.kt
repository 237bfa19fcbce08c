/*
 * Predicate that is the exact negation of ActiveStateFilter: true when
 * ConnectionStates.getStates() lacks the state.
 */
package net.evvotec.anymeeting.ui.features.main

import app.meeting2.ConferenceState
import app.connection.ConnectionStates

internal object InactiveStateFilter : (ConferenceState) -> Boolean {
    override fun invoke(state: ConferenceState): Boolean {
        return state !in ConnectionStates.getStates()
    }
}
