/*
 * Holds the recipient search query and a live recipient list filtered by it. The list is built
 * from the meeting state store's attendee source and the audio settings formatter. The fragment
 * writes the query and reads the filtered list. A chosen recipient, or null, is passed straight to
 * the chat interactor.
 */
package net.evvotec.anymeeting.meeting.ui.features.chatrecipients

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.audio.AudioSettingsFormatter
import chat.ChatRecipient
import meeting.config.MeetingStateStore
import meeting.chat.data.PinControllerProvider
import app.chat.ChatRecipientsLiveData

class MeetingChatRecipientsViewModel(
    private val chatInteractor: PinControllerProvider,
    meetingStateStore: MeetingStateStore,
    audioSettingsFormatter: AudioSettingsFormatter
) : ViewModel() {
    private val searchQuery = MutableLiveData("")
    private val filteredRecipients = ChatRecipientsLiveData(
        formatter = audioSettingsFormatter,
        allAttendees = meetingStateStore.getNotifications(),
        query = searchQuery
    )

    fun getFilteredRecipients(): ChatRecipientsLiveData {
        return filteredRecipients
    }

    fun selectRecipient(recipient: ChatRecipient?) {
        chatInteractor.setSelectedRecipient(recipient)
    }

    fun setSearchQuery(query: String) {
        // postValue may be called from any thread. If several calls arrive before the main thread
        // runs, only the last value is delivered.
        searchQuery.postValue(query)
    }
}
