/*
 * Adapts a MeetingStateHolder to the PinControllerProvider interface. Every chat call and LiveData
 * property is forwarded one to one to a holder method, with no logic or state added. The exception
 * is scrollTarget, a LiveData of one-shot events that this class creates and owns itself.
 */
package meeting.chat.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.Event
import app.meeting.state.MeetingStateHolder
import chat.TypingAttendant
import chat.ChatMessage
import chat.ChatNotice
import chat.ChatRecipient

class MeetingRepositoryWrapper(
    private val meetingRepository: MeetingStateHolder
) : PinControllerProvider {

    /**
     * Created once per wrapper and never written by code here. It is the only property that is not
     * read through from the holder.
     */
    override val scrollTarget: MutableLiveData<Event<Int>> = MutableLiveData()

    override suspend fun sendMessage(message: String, recipient: ChatRecipient?) {
        meetingRepository.sendDirectMessage(message, recipient)
    }

    override suspend fun sendTypingEvent() {
        meetingRepository.loadSettings()
    }

    /**
     * This is a custom getter, not a stored value, so each read calls the holder again. Observers
     * should attach to the LiveData they got rather than re-reading the property.
     */
    override val typingAttendees: LiveData<List<TypingAttendant>>
        get() = meetingRepository.observeSurveys()

    override val loadingState: LiveData<Boolean>
        get() = meetingRepository.observeScreenShareAllowed()

    override val chatMessages: LiveData<List<ChatMessage>>
        get() = meetingRepository.observeChatList()

    override fun setSelectedRecipient(recipient: ChatRecipient?) {
        meetingRepository.setMessageFilter(recipient)
    }

    override suspend fun clearChat() {
        meetingRepository.clearError()
    }

    override val selectedMessage: LiveData<ChatRecipient>
        get() = meetingRepository.observeTranscript()

    override val notices: LiveData<List<ChatNotice>>
        get() = meetingRepository.observeLayoutList()

    override fun markSeen(time: Long) {
        meetingRepository.setPinnedParticipant(time)
    }

    override val isEveryoneAllowed: LiveData<Boolean>
        get() = meetingRepository.observeRecordingPaused()
}
