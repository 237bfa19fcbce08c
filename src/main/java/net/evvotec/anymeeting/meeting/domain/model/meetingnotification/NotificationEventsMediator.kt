/*
 * Merges many meeting LiveData streams into one observable list of one-shot notification events
 * for the meeting screen. The init block registers a handler for each source, and each handler
 * turns a state change into a MeetingNotification built inside the mapper's scope. Every handler
 * sends its notification through addNotification, which edits one shared list and posts it.
 * Connection state, the last set of join requests and a repeating reminder job are kept between
 * callbacks, so the muted-audio and join-request notices depend on which events came earlier.
 */
package net.evvotec.anymeeting.meeting.domain.model.meetingnotification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.livedata.countChanges
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.map
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError
import app.meeting2.ConferenceState
import joinrequest.JoinRequest
import app.livedata3.Event
import chat.MeetingParticipantModel
import media.MuteAction
import media.ScreenShareEvent
import mapping.MeetingNotificationMapper
import repository.MeetingRepository
import java.util.ArrayList

/**
 * The emitted list holds at most one event per notification type, because addNotification replaces
 * any older entry of the same type; observers get a new value only while this mediator has active
 * observers.
 */
class NotificationEventsMediator(
    private val meetingRepository: MeetingRepository,
    private val mapper: MeetingNotificationMapper,
    conferenceState: LiveData<ConferenceState>,
    private val audioMuted: LiveData<Boolean>,
    meetingLocked: LiveData<Boolean>,
    attendeeJoinRequests: LiveData<Collection<JoinRequest>>,
    requestError: LiveData<RequestError?>,
    screenShareInNotification: LiveData<Event<ScreenShareEvent>>,
    screenShareOutState: LiveData<RtcPeerState>,
    attendeeNotifications: LiveData<AttendeeNotification?>,
    muteAction: LiveData<MuteAction?>,
    recordStarted: LiveData<Boolean>,
    e2eeState: MutableLiveData<Event<Boolean>>,
    annotationsNotificationLiveData: LiveData<AnnotationNotification?>,
    lastReceivedChatMessage: LiveData<MeetingParticipantModel?>,
    messageToWaitingRoom: LiveData<String>,
    clearChatNotifyEvent: LiveData<Event<Boolean>>,
    videoDisableNotification: LiveData<MeetingNotification>
) : MediatorLiveData<List<Event<MeetingNotification>>>()
    {
    /**
     * Backing list for every posted value. The same ArrayList instance is passed to postValue each
     * time, and only addNotification and clearNotifications change it.
     */
    private val list = ArrayList<Event<MeetingNotification>>()

    /**
     * Becomes true on the first CONNECTED state and stays true until clearNotifications resets it;
     * until then, mute changes produce no notification.
     */
    private var hasConnected = false
    /**
     * The last join-request collection seen, compared against the next one to skip repeats and
     * re-sent by the reminder timer.
     */
    private var joinRequests: Collection<JoinRequest> = emptyList()
    /**
     * Latest conference state, read by onRequestError to choose the message for a failed private
     * message.
     */
    private var conferenceStateLocal = ConferenceState.IDLE
    /**
     * The pending reminder coroutine, or null before the first timer starts.
     */
    private var job: Job? = null

    /**
     * Sources that go through distinctUntilChanged only trigger their handler when the value
     * actually differs from the previous one.
     */
    init {
        addSource(conferenceState) { state: ConferenceState -> onConferenceStateChanged(state) }
        addSource(audioMuted.distinctUntilChanged(), ::onAudioMutedChanged)
        // The locked flag and the recording flag pass through countChanges before their handlers
        // run.
        addSource(meetingLocked.countChanges(), ::onMeetingLockedChanged)
        addSource(attendeeJoinRequests.distinctUntilChanged(), ::onJoinRequestsChanged)
        addSource(requestError, ::onRequestError)
        addSource(screenShareInNotification.distinctUntilChanged(), ::onScreenShareInNotification)
        // Screen-share-out peer state becomes a flag that is true on ERROR or DISCONNECTED.
        // Because of distinctUntilChanged, the handler runs once per flip between failed and
        // working, not on every peer state.
        addSource(
            screenShareOutState.map { state: RtcPeerState ->
                state === RtcPeerState.ERROR || state === RtcPeerState.DISCONNECTED
            }.distinctUntilChanged(),
            ::onScreenShareOutState
        )
        addSource(attendeeNotifications, ::onAttendeeNotification)
        addSource(muteAction, ::onMuteAction)
        addSource(recordStarted.countChanges(), ::onRecordStarted)
        addSource(lastReceivedChatMessage, ::onChatMessage)
        addSource(messageToWaitingRoom, ::onMessageToWaitingRoom)
        addSource(e2eeState, ::onE2eeChanged)
        addSource(annotationsNotificationLiveData, ::onAnnotationNotification)
        addSource(clearChatNotifyEvent, ::onClearChat)
        // Video-disable notifications arrive already built and go straight to addNotification.
        addSource(videoDisableNotification, ::addNotification)
    }

    /**
     * Unhandled error types map to null, so nothing is posted for them.
     */
    private fun onRequestError(requestError: RequestError?) {
        val state = conferenceStateLocal
        val notification: MeetingNotification? = with(mapper) {
            when (requestError?.type) {
                RequestError.Type.SECURITY_SETTINGS_UPDATE -> {
                    MeetingNotification(
                        type = MeetingNotification.Type.ERROR,
                        userNameRes = StringResourceWrapper(R.string.error_settings_not_changed)
                    )
                }

                // If the conference is still CONNECTED, the failure is reported as the recipient
                // having left, with the error detail as the name or a default-username string.
                // Otherwise it is reported as having no internet.
                RequestError.Type.PRIVATE_MESSAGE_SEND_FAILED -> {
                    if (state == ConferenceState.CONNECTED) {
                        MeetingNotification(
                            MeetingNotification.Type.PRIVATE_CHAT_MESSAGE_ERROR,
                            StringResourceWrapper(
                                R.string.meeting_chat_private_user_left,
                                requestError?.detail ?: StringResourceWrapper(R.string.notify_default_username)
                            )
                        )
                    } else {
                        //A private message was failed to be sent
                        MeetingNotification(
                            MeetingNotification.Type.PRIVATE_CHAT_MESSAGE_ERROR,
                            StringResourceWrapper(R.string.error_no_internet)
                        )
                    }
                }

                RequestError.Type.SCREENSHARE_INTERRUPTED_BY_RECORDING -> MeetingNotification(
                    MeetingNotification.Type.SCREENSHARE_INTERRUPTED_RECORDING,
                    StringResourceWrapper(R.string.screen_share_interrupted_recording)
                )

                RequestError.Type.ANNOTATION_START_ERROR -> {
                    MeetingNotification(
                        type = MeetingNotification.Type.ANNOTATION,
                        userNameRes = StringResourceWrapper(R.string.notify_annotation_start_error)
                    )
                }

                else -> null
            }
        }

        notification?.run(::addNotification)
    }

    /**
     * The started flag chooses between the start and stop text; both use the RECORDING type, so a
     * stop notice replaces a pending start notice.
     */
    private fun onRecordStarted(started: Boolean) {
        with(mapper) {
            val messageResId =
                if (started) R.string.toast_recording_started else R.string.toast_recording_stopped
            addNotification(
                MeetingNotification(
                    MeetingNotification.Type.RECORDING,
                    StringResourceWrapper(messageResId)
                )
            )
        }
    }

    /**
     * A failure posts the network-interruption notice. Recovery posts the same type with remove =
     * true, which replaces the earlier entry so the UI can dismiss it.
     */
    private fun onScreenShareOutState(screenShareOut: Boolean) {
        with(mapper) {
            if(screenShareOut) {
                addNotification(MeetingNotification(MeetingNotification.Type.SCREENSHARE_INTERRUPTED_NETWORK))
            }
            else {
                addNotification(
                    MeetingNotification(
                        MeetingNotification.Type.SCREENSHARE_INTERRUPTED_NETWORK,
                        remove = true
                    )
                )
            }
        }
    }

    /**
     * A null value is ignored. For example, ATTENDEE_LEFT for "Ann" gives notify_left formatted
     * with "Ann".
     */
    private fun onAttendeeNotification(notification: AttendeeNotification?) {
        val notificationData = notification ?: return
        with(mapper) {
            val message = when (notificationData.type) {
                AttendeeNotification.Type.JOIN_DECLINED ->
                    StringResourceWrapper(R.string.join_request_declined)

                AttendeeNotification.Type.ATTENDEE_JOINED ->
                    StringResourceWrapper(R.string.notify_joined, notificationData.name)

                AttendeeNotification.Type.ATTENDEE_LEFT ->
                    StringResourceWrapper(R.string.notify_left, notificationData.name)

                AttendeeNotification.Type.MESSAGE_SENT ->
                    StringResourceWrapper(R.string.notify_message_sent)

                AttendeeNotification.Type.MESSAGE_SEND_FAILED ->
                    StringResourceWrapper(R.string.notify_message_send_failed)
            }


            // Only MESSAGE_SEND_FAILED is shown as ERROR. All other attendee events share
            // ATTENDEE_LIST_CHANGE, so a leave notice replaces a pending join notice.
            addNotification(
                if (notificationData.type == AttendeeNotification.Type.MESSAGE_SEND_FAILED) {
                    MeetingNotification(
                        MeetingNotification.Type.ERROR,
                        message
                    )
                } else {
                    MeetingNotification(
                        MeetingNotification.Type.ATTENDEE_LIST_CHANGE,
                        message
                    )
                }
            )
        }
    }

    /**
     * A notice is posted when the collection is empty, so a cleared list still reaches the UI, or
     * when it differs from the stored one. For example, receiving {A} twice notifies once, then {}
     * notifies again.
     */
    private fun onJoinRequestsChanged(requests: Collection<JoinRequest>) {
        if (requests.isEmpty() || this.joinRequests != requests) {
            addNotification(mapper.mapJoinRequests(requests))
        }
        this.joinRequests = requests
        // While any request is pending, the reminder timer restarts from zero; once no requests
        // remain, the timer is cancelled.
        if (requests.isNotEmpty()) {
            startJoinRequestsTimer()
        } else {
            job?.cancel()
        }
    }

    /**
     * Null values and the user's own or system messages produce nothing; other messages carry
     * sender, text, privacy and an attachment flag to the UI.
     */
    private fun onChatMessage(message: MeetingParticipantModel?) {
        val data = message ?: return
        if (!data.isOwnMessage && !data.isSystemMessage) {
            with(mapper) {
                addNotification(
                    MeetingNotification(
                        type = MeetingNotification.Type.CHAT_MESSAGE,
                        userNameRes = ChatNotificationData(
                            sender = data.sender,
                            message = data.message,
                            name = data.name,
                            timestamp = data.timestamp,
                            isPrivate = data.isPrivate,
                            hasAttachment = data.attachment != null
                        ),
                        actionIds = arrayOf(R.id.notification_content)
                    )
                )
            }
        }
    }

    /**
     * The state is stored before the check, so onRequestError always sees the latest value.
     */
    private fun onConferenceStateChanged(state: ConferenceState) {
        conferenceStateLocal = state
        // Only the first CONNECTED after creation or after clearNotifications runs this block. It
        // shows the muted notice when audio was already muted before connecting, since
        // onAudioMutedChanged ignores changes made before that point.
        if (!hasConnected && state == ConferenceState.CONNECTED) {
            hasConnected = true
            if (audioMuted.getBooleanOrFalse()) {
                addNotification(mapper.mapAudioMuted(true))
            }
        }
    }

    /**
     * With a target name the text names both initiator and target; without one it reads as
     * everyone being muted by the initiator.
     */
    private fun onMuteAction(action: MuteAction?) {
        if (action == null) {
            return
        }
        with(mapper) {
            val userName =
                if (action.targetName != null) StringResourceWrapper(
                    R.string.notify_muted,
                    action.initiatorName,
                    action.targetName
                )
                else StringResourceWrapper(R.string.notify_muted_all, action.initiatorName)
            addNotification(MeetingNotification(MeetingNotification.Type.MUTE_STATE, userName))
        }
    }

    /**
     * A null value is ignored; true and false choose the locked or unlocked text under the LOCK
     * type.
     */
    private fun onMeetingLockedChanged(locked: Boolean?) {
        if (locked == null) return
        with(mapper) {
            val name = if (locked) {
                StringResourceWrapper(R.string.notify_locked)
            } else {
                StringResourceWrapper(R.string.notify_unlocked)
            }
            addNotification(MeetingNotification(MeetingNotification.Type.LOCK, name))
        }
    }

    /**
     * peekContent reads the value without marking the event handled, and only a true value posts
     * the E2EE_DISABLED notice.
     */
    private fun onE2eeChanged(event: Event<Boolean>?) {
        if (event != null && event.peekContent() == true) {
            with(mapper) {
                addNotification(
                    MeetingNotification(
                        type = MeetingNotification.Type.E2EE_DISABLED,
                        userNameRes = StringResourceWrapper(
                            id = R.string.toast_e2ee_disabled,
                        ),
                    ),
                )
            }
        }
    }

    private fun onAudioMutedChanged(muted: Boolean) {
        if (hasConnected) {
            addNotification(mapper.mapAudioMuted(muted))
        }
    }

    /**
     * A null message is skipped; the raw string is passed directly instead of a string resource.
     */
    private fun onMessageToWaitingRoom(message: String?) {
        if (message != null) {
            with(mapper) {
                addNotification(
                    MeetingNotification(
                        MeetingNotification.Type.MESSAGE_TO_WAITING_ROOM,
                        message
                    )
                )
            }
        }
    }

    /**
     * Each of the three annotation states maps to its own text, all under the ANNOTATION type.
     */
    private fun onAnnotationNotification(notification: AnnotationNotification?) {
        val annotationNotification = notification ?: return
        with(mapper) {
            val userName = when (annotationNotification) {
                AnnotationNotification.STARTED -> StringResourceWrapper(R.string.notify_annotation_started)
                AnnotationNotification.SUSPENDED -> StringResourceWrapper(R.string.notify_annotation_suspended)
                AnnotationNotification.NOT_SUPPORTED -> StringResourceWrapper(R.string.notify_annotation_not_supported)
            }
            addNotification(
                MeetingNotification(
                    MeetingNotification.Type.ANNOTATION,
                    userName
                )
            )
        }
    }

    /**
     * getContentIfNotHandled runs before the host check, so the event is consumed for hosts too,
     * and only non-hosts see the cleared-chat notice.
     */
    private fun onClearChat(event: Event<Boolean>) {
        if (event.getContentIfNotHandled() == true && !meetingRepository.isHost()) {
            with(mapper) {
                addNotification(
                    MeetingNotification(
                        MeetingNotification.Type.CLEAR_CHAT_MESSAGE,
                        StringResourceWrapper(R.string.notify_host_cleared_chat)
                    )
                )
            }
        }
    }

    /**
     * The event's content is consumed here, so a later delivery of the same Event object posts
     * nothing again.
     */
    private fun onScreenShareInNotification(event: Event<ScreenShareEvent>?) {
        if (event != null) {
            val screenShare = event.getContentIfNotHandled()
            if (screenShare != null) {
                with(mapper) {
                    val notificationType: MeetingNotification.Type =
                        if (screenShare.isStarted) {
                            MeetingNotification.Type.SCREENSHARE_STARTED
                        } else {
                            MeetingNotification.Type.SCREENSHARE_ENDED
                        }
                    // A missing sharer name falls back to the default-username string resource.
                    val name: Any = screenShare.userName ?: StringResourceWrapper(R.string.notify_default_username)
                    val messageResId =
                        if (screenShare.isStarted) R.string.notify_screensharing_started else R.string.notify_screensharing_stopped
                    addNotification(
                        MeetingNotification(
                            notificationType,
                            StringResourceWrapper(messageResId, name)
                        )
                    )
                }
            }
        }
    }

    /**
     * Entries the UI has already handled are dropped first, then any entry of the same type. For
     * example, with [LOCK handled, CHAT] and a new CHAT, the list becomes [new CHAT].
     */
    private fun addNotification(notification: MeetingNotification) {
        list.removeAll { it.hasBeenHandled() }
        list.removeAll { it.peekContent().type === notification.type }
        list.add(Event(notification))
        // postValue delivers on the main thread, so several rapid calls can reach observers as a
        // single update.
        postValue(list)
    }

    /**
     * Any running timer is cancelled before a new one starts, so only one reminder loop runs at a
     * time.
     */
    private fun startJoinRequestsTimer() {
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            // Pending join requests are shown again after one minute
            delay(60000L)
            // It uses the stored joinRequests rather than a captured copy, so the reminder shows
            // the newest requests. It then calls the repository and schedules the next round,
            // which repeats every minute until cancelled.
            addNotification(mapper.mapJoinRequests(joinRequests))
            meetingRepository.remindJoinRequests()
            startJoinRequestsTimer()
        }
    }

    /**
     * Empties the list, posts an empty list and resets hasConnected, so the next CONNECTED state
     * behaves like a first connection. The reminder timer is not stopped here.
     */
    fun clearNotifications() {
        list.clear()
        postValue(emptyList())
        hasConnected = false
    }

    /**
     * Stops the reminder loop; the next non-empty join-request update starts it again.
     */
    fun cancelJoinRequestsTimer() {
        job?.cancel()
    }
}
