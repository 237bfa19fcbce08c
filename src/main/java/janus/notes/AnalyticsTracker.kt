/*
 * Adapts the notes manager to ParticipantListener. The two listener callbacks are default methods
 * that forward to observeEvents and setMediaManagers, so implementers write only those two
 * methods, the flows and applyState.
 */
package janus.notes

import app.call.participants.ParticipantListener
import firebase.FirebaseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import notes.NotesRecipient

/**
 * The meeting notes manager as the meeting graph hands it on: the notes storage info, who may
 * read the notes, and setting that. As a meeting manager it starts when MeetingManager hands it
 * the meeting scope and learns the other managers from the list MeetingManager passes.
 */
interface AnalyticsTracker : ParticipantListener {
    val recipientsFlow: Flow<FirebaseInfo?>
    val stateFlow: Flow<NotesRecipient>

    fun observeEvents(scope: CoroutineScope)

    /**
     * This call suspends, so callers that set who may read the notes need a coroutine.
     */
    suspend fun applyState(state: NotesRecipient)

    fun setMediaManagers(managers: List<ParticipantListener>)

    override fun onParticipantEvent(scope: CoroutineScope) = observeEvents(scope)

    override fun onParticipantsChanged(participants: List<ParticipantListener>) = setMediaManagers(participants)
}
