/*
 * Combines several LiveData sources into one waiting-room join state, starting from a not-waiting
 * state with no message. A change in waiting status or a new waiting-room message updates that one
 * field by copy. A fatal meeting error clears any message being shown.
 */
package app.meeting2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.join2.JoinRequestState
import app.livedata3.Event
import app.meeting.notification.MeetingNotification
import meeting.errors.MeetingError

internal class WaitingRoomLiveData(
    isWaitingForJoin: LiveData<Boolean>,
    messageToWaitingRoom: LiveData<String>,
    meetingFatalError: MutableLiveData<Event<MeetingError>>,
    notificationMessages: LiveData<List<Event<MeetingNotification>>>,
) : MediatorLiveData<JoinRequestState>() {

    init {
        value = JoinRequestState(false, false, null)

        addSource(isWaitingForJoin) { isWaiting -> this.value = value?.copy(isWaiting = isWaiting) }

        // Checking first keeps an unchanged state from being pushed to observers again.
        addSource(meetingFatalError) { _ ->
            if (value?.message != null) {
                this.value = value?.copy(message = null)
            }
        }

        addSource(messageToWaitingRoom) { message ->
            this.value = value?.copy(message = message)
        }
        // MediatorLiveData observes its sources only while it is active, so waiting-room
        // notifications are consumed only during that time.
        addSource(notificationMessages, MessageToWaitingRoomObserver)

    }

}
