package meeting.chat.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.Event
import app.meeting.state.MeetingStateHolder
import chat.TypingAttendant
import meeting.chat.model.Attendee
import meeting.chat.model.ChatNotice
import meeting.chat.model.ChatRecipient

/**
 * Implements PinControllerProvider by forwarding each member to MeetingStateHolder; only events is
 * held here.
 */
class MeetingRepositoryWrapper(
    private val meetingRepository: MeetingStateHolder
) : PinControllerProvider {

    /**
     * Created and owned by this wrapper, not read from meetingRepository, so callers share this
     * one instance.
     */
    override val events: MutableLiveData<Event<Int>> = MutableLiveData()

    override suspend fun sendChatMessage(message: String, recipient: ChatRecipient) {
        meetingRepository.sendDirectMessage(message, recipient)
    }

    override suspend fun disconnect() {
        meetingRepository.loadSettings()
    }

    /**
     * A getter, so each access asks meetingRepository again instead of caching the first LiveData.
     */
    override val meetingList: LiveData<List<TypingAttendant>>
        get() = meetingRepository.observeSurveys()

    override val isMeetingLoading: LiveData<Boolean>
        get() = meetingRepository.observeScreenShareAllowed()

    override val attendeeList: LiveData<List<Attendee>>
        get() = meetingRepository.observeChatList()

    override fun selectRecipient(recipient: ChatRecipient) {
        meetingRepository.setMessageFilter(recipient)
    }

    override suspend fun resetChat() {
        meetingRepository.clearError()
    }

    override val selectedRecipient: LiveData<ChatRecipient>
        get() = meetingRepository.observeTranscript()

    override val attendees: LiveData<List<ChatNotice>>
        get() = meetingRepository.observeLayoutList()

    override fun kickAttendee(id: Long) {
        meetingRepository.setPinnedParticipant(id)
    }

    override val isEveryoneAllowed: LiveData<Boolean>
        get() = meetingRepository.observeRecordingPaused()
}
