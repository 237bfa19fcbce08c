package net.evvotec.anymeeting.meeting.ui.features.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import chat.viewmodel.ChatAvailabilityLiveData
import chatlivedata.ChatBadgeLiveData
import chat.viewmodel.LoadingStateLiveData
import chat.viewmodel.NotificationEventsLiveData
import chat.viewmodel.TypingIndicatorLiveData

import chat.ChatMessage as Attendee
import chat.ChatNotice
import chat.ChatRecipient

import meeting.errors.MeetingErrorWithDetails

import kotlinx.coroutines.launch

import app.livedata3.Event
import app.livedata3.mapMutable
import app.livedata3.mapTo
import app.livedata3.postEvent

import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage

import meeting.chat.data.PinControllerProvider as ChatRepository

import app.audio.AudioSettingsFormatter as Resources

import meeting.config.MeetingStateStore as InMeetingEvents
import meeting.config.MeetingViewModel as MeetingSession

import app.text2.ResourceText

/**
 * Exposes chat state as LiveData built once in init, so each property is fixed for the life of the
 * view model.
 */
class MeetingChatViewModel(
    internal val chatRepository: ChatRepository,
    private val resources: Resources,
    private val meetingSession: MeetingSession,
    meetingStateStore: InMeetingEvents
) : ViewModel() {
    internal val selectedMessage: LiveData<ChatRecipient> = chatRepository.selectedMessage

    private val _alertMessages = MutableLiveData<Event<AlertMessage>>()
    /**
     * Identity mapping gives a separate mutable LiveData that mirrors the store's event results.
     */
    val errors: MutableLiveData<Event<MeetingErrorWithDetails>> = meetingStateStore.eventResult.mapMutable { it }
    val connectionError = NotificationEventsLiveData(meetingStateStore.messages)
    val messageListFirst: LoadingStateLiveData
    val messageListSecond: LoadingStateLiveData
    val chatEnabled: LiveData<Boolean>
    val chatBadge: ChatBadgeLiveData
    val typingAllowed: LiveData<Boolean>
    val selectedMessageText: LiveData<String?>
    val hasSelectedMessage: LiveData<Boolean>
    val messages: LiveData<List<Attendee>>
    val participants: LiveData<List<ChatNotice>>
    val scrollTarget: MutableLiveData<Event<Int>> = chatRepository.scrollTarget
    val messageHistory: TypingIndicatorLiveData
    val alertMessages: MutableLiveData<Event<AlertMessage>>
        get() = _alertMessages

    /**
     * Only error type 3 is shown, as a no-connection notice; every other type is dropped.
     */
    fun dispatchError(error: MeetingErrorWithDetails) = if (error.type == 3) {
        val event = Event<ResourceText>(ResourceText(R.string.error_no_connection))
        connectionError.postValue(event)
        Unit
    } else {
        Unit
    }

    /**
     * When disabled, text changes still update lastInputText but send no typing events.
     */
    fun setTypingEnabled(enabled: Boolean) = Unit.also { typingEventsEnabled = enabled }

    fun showClearChatDialog() = _alertMessages.postEvent(
        AlertMessage(
            "dialog_clear_chat",
            R.style.AppDialogBase_RedPositiveButton,
            R.string.dialog_clear_chat_message,
            R.string.dialog_clear_chat_title,
            acceptButtonId = R.string.dialog_clear_chat_button,
            cancelButtonId = android.R.string.cancel
        )
    )

    fun onTextChanged(text: String?) {
        // Repeated identical text sends no typing event, so only real edits count as typing.
        if (lastInputText != text) {
            lastInputText = text
            if (typingEventsEnabled) {
                // Each change starts a separate coroutine; these are cancelled when the view model
                // is cleared.
                viewModelScope.launch { chatRepository.sendTypingEvent() }
            }
        }
    }

    fun scrollTo(position: Int) = Unit.also { scrollTarget.postEvent(position) }

    fun markAsRead(chatRecipient: ChatRecipient?) = Unit.also { chatRepository.setSelectedRecipient(chatRecipient) }

    fun isHost(): Boolean {
        return meetingSession.isHost
    }

    var unreadCount: Int = 0
    private var typingEventsEnabled = true
    /**
     * Starts as an empty string rather than null, so a first null text counts as a change.
     */
    private var lastInputText: String? = ""

    init {
        val chatPermissions = meetingSession.chatMessages
        // Both message lists observe the same combined chat content
        val chatContent = ChatAvailabilityLiveData(
            chatRepository.chatMessages,
            chatRepository.notices
        )
        // The two lists share one content source and differ only by the trailing index, 0 or 1.
        messageListFirst = LoadingStateLiveData(chatContent, chatRepository.loadingState, 0)
        messageListSecond = LoadingStateLiveData(chatContent, chatRepository.loadingState, 1)
        // Missing permissions read as chat disabled.
        chatEnabled = chatPermissions.mapTo {
            it?.canUseChat ?: false }
        // Unlike chatEnabled, null is passed on here rather than turned into false.
        chatBadge = ChatBadgeLiveData(chatPermissions.mapTo {
            it?.canUseChat })
        // Typing is allowed only with private-chat permission; missing permissions mean false.
        typingAllowed = chatPermissions.mapTo { it?.canUseMeetingPrivateChat ?: false }
        selectedMessageText = selectedMessage.mapTo { it?.name }
        hasSelectedMessage = selectedMessage.mapTo { it != null }
        messages = chatRepository.chatMessages
        participants = chatRepository.notices
        // Pairs the notification count with the typing attendees; only the count is taken from the
        // notifications list.
        messageHistory = TypingIndicatorLiveData(
            meetingStateStore.notifications.mapTo { it.size },
            chatRepository.typingAttendees)
    }
}
