/*
 * Stores a RaisedHands event's list in the view model's attendeeIds, using an empty list when none
 * is given.
 */
package app.emoji3

import app.emoji2.RaisedHands

internal class RaiseHandListSetter(
    private val reaction: RaisedHands,
    private val manager: MivoRixViewModel,
) {
    suspend operator fun invoke(): Unit {
        manager.attendeeIds.value = reaction.raisedHands ?: emptyList()
    }
}
