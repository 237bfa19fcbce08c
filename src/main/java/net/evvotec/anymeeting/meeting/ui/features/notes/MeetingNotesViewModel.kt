/*
 * Supplies the notes screen with LiveData taken from the meeting session and repository: the
 * notes, the attendee state, the recipient and errors. handleError turns no-connection errors into
 * text events on errorMessages. setNotesRecipient logs analytics and sends a changed recipient
 * through repository.sendReaction, and recipientState shows it only when the repository emits it.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import meeting.errors.MeetingErrorWithDetails
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.mapMutable
import app.livedata3.mapTo
import app.livedata3.postEvent
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.serverdata.newmeeting.R
import net.evvotec.logger.Analytics
import notes.NotesRecipient
import app.text2.ResourceText

class MeetingNotesViewModel(
    meetingSession: MeetingStateStore,
    private val repository: MeetingViewModel
) : ViewModel() {

    val notes = meetingSession.liveState.distinctUntilChanged2()

    val attendeeState = repository.chatMessages

    val recipientState = repository.roomEvent

    val errors = meetingSession.eventResult.mapMutable { it }

    /**
     * Built from the attendee state mapped to canUseNotes, which is null when the state is null,
     * and handleError posts its events here.
     */
    val errorMessages = NotesStateLiveData(attendeeState.mapTo { it?.canUseNotes })

    fun isHost(): Boolean {
        return repository.isHost()
    }

    fun handleError(error: MeetingErrorWithDetails) {
        // Only the no-connection error (type 7, RequestError.Type.UNKNOWN) produces a message
        // here; all other types are dropped.
        if (error.type == 7) {
            errorMessages.postEvent(ResourceText(R.string.error_no_connection))
        }
    }

    fun setNotesRecipient(updatedNotesRecipient: NotesRecipient) {
        // Picking the current recipient does nothing, and while recipientState is still null any
        // choice goes ahead.
        if (updatedNotesRecipient == recipientState.value) return
        when (updatedNotesRecipient) {
            // Only ALL and HOST_ONLY are logged, but any other value is still sent.
            NotesRecipient.ALL -> Analytics.logEvent("Mobile App - Meeting Notes - Tap Switch to All Meeting Attendees")
            NotesRecipient.HOST_ONLY -> Analytics.logEvent("Mobile App - Meeting Notes - Tap Switch to Host Only")
            else -> Unit
        }
        // The send runs in viewModelScope and is cancelled if the view model is cleared, and
        // recipientState is not set locally here.
        viewModelScope.launch {
            repository.sendReaction(updatedNotesRecipient)
        }
    }

    fun getRecipient(): NotesRecipient? {
        // Returns null before the repository's first emission, and the fragment then shows no
        // dialog.
        return recipientState.value
    }
}
