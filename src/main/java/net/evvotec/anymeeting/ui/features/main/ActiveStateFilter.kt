/*
 * Predicate that accepts a conference state only when ConnectionStates.getStates() contains it.
 */
package net.evvotec.anymeeting.ui.features.main

import app.meeting2.ConferenceState
import app.connection.ConnectionStates

internal object ActiveStateFilter : (ConferenceState) -> Boolean {
    override fun invoke(state: ConferenceState): Boolean {
        return state in ConnectionStates.getStates()
    }
}
