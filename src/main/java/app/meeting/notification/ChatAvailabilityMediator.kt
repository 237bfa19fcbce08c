/*
 * Combines three inputs into one Boolean saying whether chat can be used: the connection state,
 * the current attendee and the chat restriction flag. Each source writes its own field, and
 * refresh posts true only when the session is ready, the attendee may send and chat is not
 * restricted.
 */
package app.meeting.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.meeting.state.MeetingStateHolder
import app.model.attendee.Attendee

class ChatAvailabilityMediator(
    private val meetingRepository: MeetingStateHolder,
    data: LiveData<Attendee?>,
): MediatorLiveData<Boolean>() {
    private var isSessionReady = false
    private var isRestricted = false
    private var canSendChat = true

    init {
        addSource(meetingRepository.observeConnected()) { onSessionReadyChanged(it) }
        addSource(data) { onMeetingInfoChanged(it) }
        addSource(meetingRepository.chatRestricted) { onRestrictedChanged(it) }
    }

    fun onMeetingInfoChanged(info: Attendee?) {
        // A null attendee counts as unable to send, the same as an external one. The field starts
        // as true only until the first attendee value arrives.
        canSendChat = info?.isExternal?.not() ?: false
        refresh()
    }

    fun onRestrictedChanged(isRestricted: Boolean) {
        this.isRestricted = isRestricted
        refresh()
    }

    internal fun onSessionReadyChanged(isSessionReady: Boolean) {
        this.isSessionReady = isSessionReady
        refresh()
    }

    private fun refresh() {
        postValue(isSessionReady && canSendChat && !isRestricted)
    }
}
