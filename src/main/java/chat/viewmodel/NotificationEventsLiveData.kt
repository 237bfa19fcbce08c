package chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.Event
import app.meeting.notification.MeetingNotification
import app.text2.ResourceText

/**
 * The chat panel's own notices (MeetingChatViewModel.dispatchError posts the no-connection one),
 * beside the meeting's notification events it is built on.
 */
class NotificationEventsLiveData(
    val events: LiveData<List<Event<MeetingNotification>>>
) : MutableLiveData<Event<ResourceText>>()
