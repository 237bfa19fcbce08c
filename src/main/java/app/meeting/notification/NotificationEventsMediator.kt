/*
 * Turns many meeting LiveData streams into one list of pending notifications for the UI to
 * observe. Each source added in init has a handler that builds a MeetingNotification, most often
 * from a string resource, and passes it to postEvent. postEvent keeps at most one entry per
 * notification type and drops entries that have already been handled. Some handlers share state:
 * conferenceState picks the wording of one request error, hasConnected holds back mute notices
 * until the first connection, and attendees feeds a repeating one-minute join-request timer.
 */
package app.meeting.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.livedata3.Event
import app.livedata3.distinctLatest
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.isTrue
import app.livedata3.mapTo
import app.meeting.notification.MeetingNotification.NotificationType
import app.meeting.state.MeetingStateHolder
import app.meeting2.ConferenceState
import app.meeting2.MuteAction
import app.meeting2.ScreenShareInfo
import app.model.attendee.AttendeeJoinRequest
import app.model.chat.ChatMessage
import app.text2.ResourceText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import meeting.errors.MeetingErrorWithDetails
import net.serverdata.newmeeting.R
import net.serverdata.newmeeting.R.id as IdResources

class NotificationEventsMediator(
    private val meetingRepository: MeetingStateHolder,
    private val mapper: MeetingNotificationFactory,
    conferenceData: LiveData<ConferenceState>,
    private val audioMuted: LiveData<Boolean>,
    meetingLocked: LiveData<Boolean>,
    attendeeJoinRequests: LiveData<Collection<AttendeeJoinRequest>>,
    requestError: LiveData<MeetingErrorWithDetails>,
    screenShareInNotification: LiveData<Event<ScreenShareInfo>>,
    screenShareOutState: LiveData<RtcPeerState>,
    attendeeNotifications: LiveData<AttendeeNotificationData?>,
    muteAction: LiveData<MuteAction?>,
    recordStarted: LiveData<Boolean>,
    e2eeState: MutableLiveData<Event<Boolean>>,
    annotationState: LiveData<ConnectionState>,
    lastReceivedChatMessage: LiveData<ChatMessage>,
    messageToWaitingRoom: LiveData<String?>,
    clearChatNotifyEvent: LiveData<Event<Boolean>>,
    videoDisableNotification: LiveData<MeetingNotification>,
) : MediatorLiveData<List<Event<MeetingNotification>>>() {
    /**
     * Pending notifications. postEvent mutates this list and then posts it as this LiveData's
     * value.
     */
    private val events = mutableListOf<Event<MeetingNotification>>()
    /**
     * Last join-request collection seen. It is compared against each new collection and re-posted
     * by the timer.
     */
    private var attendees: Collection<AttendeeJoinRequest> = emptyList()
    private var joinRequestsTimerJob: Job? = null
    /**
     * Becomes true on the first CONNECTED state. Only reset sets it back to false.
     */
    private var hasConnected = false
    /**
     * Starts as IDLE until conferenceData delivers a value. onRequestErrorChanged reads it.
     */
    private var conferenceState = ConferenceState.IDLE

    init {
        addSource(conferenceData) { onConferenceStateChanged(it) }
        addSource(audioMuted.distinctUntilChanged2()) { onAudioMutedChanged(it) }
        addSource(meetingLocked.distinctLatest()) { onLockStateChanged(it) }
        addSource(attendeeJoinRequests.distinctUntilChanged2()) { onJoinRequestsChanged(it) }
        addSource(requestError) { onRequestErrorChanged(it) }
        addSource(screenShareInNotification.distinctUntilChanged2()) { onScreenShareStateChanged(it) }
        addSource(screenShareOutState.mapTo(ScreenShareStoppedFilter).distinctUntilChanged2()) { onNetworkStateChanged(it) }
        addSource(attendeeNotifications) { onAttendeeNotification(it) }
        addSource(muteAction) { onMuteActionChanged(it) }
        addSource(recordStarted.distinctLatest()) { onRecordingChanged(it) }
        addSource(lastReceivedChatMessage) { onChatMessageReceived(it) }
        addSource(messageToWaitingRoom) { onMessageToWaitingRoom(it) }
        addSource(e2eeState) { onE2eeStateChanged(it) }
        addSource(annotationState) { onAnnotationStateChanged(it) }
        addSource(clearChatNotifyEvent) { onClearChatChanged(it) }
        addSource(videoDisableNotification) { onNotificationEvent(it) }
    }

    private fun onRequestErrorChanged(error: MeetingErrorWithDetails?) {
        // A null error maps to type 0, which matches no branch, so nothing is posted.
        val currentConferenceStateState = conferenceState

        val errorType = error?.type ?: 0
        val errorDetails = error?.details

        // Error codes carried by the request error
        when {
            errorType == 4 -> postEvent(MeetingNotification(NotificationType.ERROR, ResourceText(R.string.error_settings_not_changed)))
            // Type 2 while not connected shows the no-internet text instead of the user-left text.
            errorType == 2 && currentConferenceStateState != ConferenceState.CONNECTED -> postEvent(MeetingNotification(NotificationType.PRIVATE_CHAT_MESSAGE_ERROR, ResourceText(R.string.error_no_internet)))
            errorType == 2 -> postEvent(
                MeetingNotification(
                    type = NotificationType.PRIVATE_CHAT_MESSAGE_ERROR,
                    data = ResourceText(R.string.meeting_chat_private_user_left, arrayOf(errorDetails ?: ResourceText(R.string.notify_default_username))),
                ),
            )
            errorType == 5 -> postEvent(MeetingNotification(NotificationType.SCREENSHARE_INTERRUPTED_RECORDING, ResourceText(R.string.screen_share_interrupted_recording)))
            errorType == 6 -> postEvent(MeetingNotification(NotificationType.ANNOTATION, ResourceText(R.string.notify_annotation_start_error)))
        }
    }

    private fun onRecordingChanged(isStarted: Boolean) {
        val stringResource = if (isStarted) R.string.toast_recording_started else R.string.toast_recording_stopped
        postEvent(MeetingNotification(NotificationType.RECORDING, ResourceText(stringResource)))
    }

    private fun onNetworkStateChanged(isInterrupted: Boolean) {
        when (isInterrupted) {
            // true comes from ScreenShareStoppedFilter for the ERROR or DISCONNECTED peer states.
            true -> postEvent(MeetingNotification(type = NotificationType.SCREENSHARE_INTERRUPTED_NETWORK))
            // The remove notification has the same type, so SameTypeFilter evicts any pending
            // interruption notice before this one is added.
            false -> postEvent(MeetingNotification(type = NotificationType.SCREENSHARE_INTERRUPTED_NETWORK, remove = true))
        }
    }

    private fun onNotificationEvent(event: MeetingNotification) = postEvent(event)

    private fun onScreenShareStateChanged(event: Event<ScreenShareInfo>?) {
        // Nothing is posted when getContentIfNotHandled yields null, so a redelivered event does
        // not repeat the notice.
        event?.getContentIfNotHandled()?.let { screenShareInfo ->
            val type = if (screenShareInfo.screenShareStarted) NotificationType.SCREENSHARE_STARTED else NotificationType.SCREENSHARE_ENDED
            val displayName = screenShareInfo.requesterName ?: ResourceText(R.string.notify_default_username)
            val textResId = if (screenShareInfo.screenShareStarted) R.string.notify_screensharing_started else R.string.notify_screensharing_stopped
            postEvent(MeetingNotification(type, ResourceText(textResId, arrayOf(displayName))))
        }
    }

    private fun onClearChatChanged(event: Event<Boolean>) {
        // A null payload counts as false. Hosts get no notice here, only other participants do.
        val shouldClear = event.getContentIfNotHandled() ?: false
        val isHost = meetingRepository.isHost
        if (shouldClear && !isHost) {
            postEvent(MeetingNotification(NotificationType.CLEAR_CHAT_MESSAGE, ResourceText(R.string.notify_host_cleared_chat)))
        }
    }

    private fun onAnnotationStateChanged(state: ConnectionState?) {
        when (state) {
            ConnectionState.STARTED -> postEvent(MeetingNotification(NotificationType.ANNOTATION, ResourceText(R.string.notify_annotation_started)))
            ConnectionState.SUSPENDED -> postEvent(MeetingNotification(NotificationType.ANNOTATION, ResourceText(R.string.notify_annotation_suspended)))
            ConnectionState.NOT_SUPPORTED -> postEvent(MeetingNotification(NotificationType.ANNOTATION, ResourceText(R.string.notify_annotation_not_supported)))
            // Any state not listed above falls through the when and posts nothing.
            null -> return
        }
    }

    private fun onAttendeeNotification(data: AttendeeNotificationData?) {
        data ?: return

        val text = when (data.type) {
            NotificationEventType.JOINED -> ResourceText(R.string.notify_joined, arrayOf(data.name))
            NotificationEventType.LEFT -> ResourceText(R.string.notify_left, arrayOf(data.name))
            NotificationEventType.JOIN_REQUEST_DENIED -> ResourceText(R.string.join_request_declined)
            NotificationEventType.CHAT_MESSAGE_SENT -> ResourceText(R.string.notify_message_sent)
            NotificationEventType.CHAT_MESSAGE_ERROR -> ResourceText(R.string.notify_message_send_failed)
        }
        // Only CHAT_MESSAGE_ERROR is posted as an ERROR notification. All other event types share
        // ATTENDEE_LIST_CHANGE, so a LEFT that arrives while a JOINED is still pending replaces
        // it.
        val notificationText = MeetingNotification(NotificationType.ERROR, text).takeIf {
            data.type == NotificationEventType.CHAT_MESSAGE_ERROR
        } ?: MeetingNotification(NotificationType.ATTENDEE_LIST_CHANGE, text)

        postEvent(notificationText)
    }

    private fun onJoinRequestsChanged(joinRequests: Collection<AttendeeJoinRequest>) {
        // An empty collection always posts, even if the previous one was also empty. A non-empty
        // one posts only when it differs from the stored attendees, for example when the
        // collection goes from [a] to [a, b].
        if (joinRequests.isEmpty() || attendees != joinRequests) {
            postEvent(mapper.createJoinRequestNotification(joinRequests))
        }

        attendees = joinRequests
        // Any non-empty update restarts the one-minute countdown from zero. Emptying the list
        // stops the re-posting.
        if (joinRequests.isNotEmpty()) {
            startJoinRequestsTimer()
        } else {
            joinRequestsTimerJob?.cancel()
        }
    }

    private fun onChatMessageReceived(message: ChatMessage?) {
        // System messages, deleted messages and null values produce no notification.
        if (message == null || message.isSystem || message.isDeleted) {
            return
        }

        val messageData = ChatNotificationData(
            attendantId = message.attendantId,
            avatar = message.avatar,
            name = message.name,
            text = message.text,
            time = message.time,
            isPrivate = message.recipient != null,
        )
        postEvent(MeetingNotification(NotificationType.CHAT_MESSAGE, messageData, arrayOf(IdResources.notification_content)))
    }

    private fun onConferenceStateChanged(conferenceState: ConferenceState) {
        // The state is stored before the connection check so that onRequestErrorChanged always
        // sees the newest value.
        this.conferenceState = conferenceState
        if (!hasConnected && conferenceState == ConferenceState.CONNECTED) {
            hasConnected = true
            // onAudioMutedChanged stays silent before the first connection, so a mute set earlier
            // is announced here once, on the first CONNECTED.
            if (audioMuted.isTrue()) {
                postEvent(mapper.createVolumeNotification(true))
            }
        }
    }

    private fun onMuteActionChanged(action: MuteAction?) {
        action ?: return
        when {
            // A null attendeeName means everyone was muted, so only the requester is named.
            // Otherwise both the requester and the attendee fill the text.
            action.attendeeName == null -> postEvent(MeetingNotification(NotificationType.MUTE_STATE, ResourceText(R.string.notify_muted_all, arrayOf(action.requesterName))))
            else -> postEvent(MeetingNotification(NotificationType.MUTE_STATE, ResourceText(R.string.notify_muted, arrayOf(action.requesterName, action.attendeeName))))
        }
    }

    private fun onLockStateChanged(isMeetingLocked: Boolean?) {
        isMeetingLocked ?: return
        val stringId = if (isMeetingLocked) R.string.notify_locked else R.string.notify_unlocked
        postEvent(MeetingNotification(NotificationType.LOCK, ResourceText(stringId)))
    }

    private fun onE2eeStateChanged(e2eeState: Event<Boolean>?) {
        if (e2eeState == null) {
            return
        }

        // peekContent reads the value without taking it. Only a true value posts the notice, and
        // false posts nothing.
        val isDisabled = e2eeState.peekContent()
        when {
            isDisabled -> postEvent(MeetingNotification(NotificationType.E2EE_DISABLED, ResourceText(R.string.toast_e2ee_disabled)))
        }
    }

    private fun onAudioMutedChanged(muted: Boolean) {
        // Changes before the first connection are dropped. onConferenceStateChanged covers an
        // already-muted start.
        if (hasConnected) {
            postEvent(mapper.createVolumeNotification(muted))
        }
    }

    private fun onMessageToWaitingRoom(message: String?) {
        if (message == null) {
            return
        }

        // The raw string is passed on as the notification data, with no resource lookup.
        postEvent(MeetingNotification(NotificationType.MESSAGE_TO_WAITING_ROOM, message))
    }

    private fun postEvent(event: MeetingNotification) {
        // Already-handled events are dropped first, so the list only holds what observers have not
        // consumed yet.
        events.removeAll(PayloadSelector)

        // Matching is by type alone. A new LOCK notification replaces a pending LOCK one even if
        // its text differs.
        events.removeAll(SameTypeFilter(event))
        events.add(Event(event))
        // postValue hands the update to the main thread. Rapid calls may coalesce so that only the
        // last list is delivered.
        postValue(events)
    }

    // Re-posts the pending join requests every minute while any remain
    private fun startJoinRequestsTimer() {
        // Cancelling first ensures only one countdown runs at a time.
        joinRequestsTimerJob?.cancel()
        // The job runs on the main dispatcher in its own scope. It ends only when cancelled
        // through joinRequestsTimerJob.
        joinRequestsTimerJob = CoroutineScope(Dispatchers.Main).launch {
            delay(60000)
            // Uses attendees as it is when the delay ends, not as it was when the timer started.
            postEvent(mapper.createJoinRequestNotification(attendees))
            meetingRepository.clearSpeakers()
            // Calling itself again from inside the job schedules the next minute. The self-call
            // cancels the current job, which has already finished its work.
            startJoinRequestsTimer()
        }
    }

    /**
     * Maps a peer state to whether screen sharing was cut off. null and every other state give
     * false.
     */
    private object ScreenShareStoppedFilter : (RtcPeerState?) -> Boolean {
        override fun invoke(p1: RtcPeerState?): Boolean {
            return when (p1) {
                RtcPeerState.ERROR, RtcPeerState.DISCONNECTED -> true
                else -> false
            }
        }
    }

    /**
     * Predicate used with removeAll to evict pending events whose notification type equals the
     * incoming one.
     */
    private class SameTypeFilter(
        private val event: MeetingNotification,
    ) : (Event<MeetingNotification>) -> Boolean {
        override fun invoke(notificationEvent: Event<MeetingNotification>): Boolean {
            val notification = notificationEvent.peekContent()
            return notification.type == event.type
        }
    }

    /**
     * Clears pending notifications and the connection flag, so the next CONNECTED state re-runs
     * the first-connection check. conferenceState, attendees and the join-request timer are left
     * unchanged.
     */
    fun reset() {
        events.clear()
        postValue(emptyList())
        hasConnected = false
    }

    fun cancelJoinRequestsTimer() {
        // Does nothing if no timer has been started.
        joinRequestsTimerJob?.cancel()
    }
}
