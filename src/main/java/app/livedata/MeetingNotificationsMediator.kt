/*
 * Turns a stream of meeting notification events, plus direct notify calls, into one notification
 * shown at a time, and emits null when none is showing. Incoming events pass filters for chat
 * state, the selected tab and connecting state. Join requests are checked against those already
 * seen, and the rest go to a queue that holds at most one item per type. showNextNotification pops
 * the queue and keeps each item on screen for five seconds for join requests or two seconds
 * otherwise, then moves on. An active notificationJob means the display slot is taken, and remove
 * events purge a type from both the queue and the screen.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.Event
import app.livedata3.isTrue
import app.meeting.notification.JoinRequestNotificationData
import app.meeting.notification.MeetingNotification
import app.meeting.notification.MeetingNotification.NotificationType as Type
import app.meeting.notification.MeetingNotificationFactory
import app.model.attendee.AttendeeJoinRequest
import app.text2.ResourceText
import app.ui.model.MeetingTab
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArraySet

class MeetingNotificationsMediator(
    notificationFactory: MeetingNotificationFactory,
    scope: CoroutineScope,
    meetingNotifications: LiveData<List<Event<MeetingNotification>>>,
    connectingVisibility: LiveData<Boolean>,
    chatOpenSource: LiveData<Boolean>,
    audienceSource: LiveData<MeetingTab>
) : MediatorLiveData<MeetingNotification?>() {

    private val notificationFactory: MeetingNotificationFactory
    private val pendingQueue: ArrayDeque<MeetingNotification>
    /**
     * Holds the join requests already shown, so a later join notification is shown only if it
     * lists at least as many requests as were seen before, or a request not seen yet.
     */
    private val dismissedTypes: CopyOnWriteArraySet<AttendeeJoinRequest>
    private val scope: CoroutineScope
    private val connectingVisibility: LiveData<Boolean>

    /**
     * Starts at ATTENDEE until audienceSource emits; it is read together with isChatOpen to drop
     * notifications for the panel that is already open.
     */
    private var audience: MeetingTab

    private var notificationJob: Job? = null

    private var isConnecting = false
    private var currentNotification: MeetingNotification? = null
    private var isChatOpen = false

    /**
     * Holds only the latest join request that arrived while connecting; a newer one replaces it.
     */
    private var pendingNotification: MeetingNotification? = null

    private val chatTypes = arrayOf(Type.CHAT_MESSAGE)
    private val joinTypes = arrayOf(Type.JOIN_REQUEST)

    init {

        this.notificationFactory = notificationFactory
        this.pendingQueue = ArrayDeque()
        this.dismissedTypes = CopyOnWriteArraySet()
        this.scope = scope
        this.connectingVisibility = connectingVisibility
        audience = MeetingTab.ATTENDEE

        addSource(connectingVisibility) { onConnectingChanged() }

        addSource(meetingNotifications) { onNotificationsChanged(it) }

        addSource(chatOpenSource) { onChatOpenChanged(it) }

        addSource(audienceSource) { onAudienceChanged(it) }
    }

    private fun onConnectingChanged() {
        isConnecting = connectingVisibility.isTrue()
        if (!isConnecting) {
            // Replays the held join request once connecting ends, so it still goes through the
            // seen-request check in postNotification.
            pendingNotification?.let {
                postNotification(it)
                pendingNotification = null
            }
        }
    }

    private fun onAudienceChanged(tab: MeetingTab) {
        audience = tab
    }

    fun onNotificationsChanged(notifications: List<Event<MeetingNotification>>?) {
        notifications?.forEach {
            // Each event's content is handled at most once, so the same list delivered again does
            // not repost.
            it.getContentIfNotHandled()?.let { notification ->
                when {
                    notification.remove -> {
                        val type = notification.type
                        // The queued items of this type are cleared and the current one's timer is
                        // cancelled. Because showNextNotification only waits on an active job, it
                        // then moves straight to the next item or emits null.
                        pendingQueue.removeAll { queued -> queued.type == type }
                        if (currentNotification?.type == type) {
                            notificationJob?.cancel()
                            showNextNotification()
                        }
                        if (type == Type.JOIN_REQUEST) {
                            // Forgetting the seen join requests lets the next join notification
                            // pass the check in postNotification.
                            dismissedTypes.clear()
                        }
                    }

                    // Both this branch and the next do nothing, so chat messages are dropped while
                    // the chat tab is open, and join requests are dropped while the attendee tab
                    // is open.
                    isChatOpen && audience == MeetingTab.CHAT && chatTypes.contains(
                        notification.type
                    ) -> {
                    }

                    isChatOpen && audience == MeetingTab.ATTENDEE && joinTypes.contains(
                        notification.type
                    ) -> {
                    }

                    notification.type == Type.JOIN_REQUEST && isConnecting -> {
                        pendingNotification = notification
                    }

                    else -> {
                        postNotification(notification)
                    }
                }
            }
        }
    }

    fun onChatOpenChanged(isOpen: Boolean) {
        isChatOpen = isOpen
    }


    private fun postNotification(notification: MeetingNotification) {
        when (notification.type) {
            Type.JOIN_REQUEST -> {
                val data = notification.data as? JoinRequestNotificationData

                // A join notification is posted when it lists at least as many requests as were
                // already seen, or any request whose id and email pair is new. For example, after
                // two have been seen, a list with one already-seen request is dropped, while a
                // list with one new request passes. Data of any other class drops the
                // notification.
                if (data != null && (data.joinRequests.size >= dismissedTypes.size ||
                        !dismissedTypes.map { it.id to it.email }
                            .containsAll(data.joinRequests.map { it.id to it.email }))
                ) {
                    dismissedTypes.addAll(data.joinRequests)
                    enqueueNotification(notification)
                }
            }

            else -> {
                enqueueNotification(notification)
            }
        }
    }

    private fun enqueueNotification(notification: MeetingNotification) {
        // A notification of the type on screen replaces it at once: its timer is cancelled and the
        // new one goes to the front. Any other type replaces a queued notification of its own type
        // and waits at the back.
        when (currentNotification?.type) {
            notification.type -> {
                notificationJob?.cancel()
                pendingQueue.addFirst(notification)
            }

            else -> {
                pendingQueue.removeAll { it.type == notification.type }
                pendingQueue.add(notification)
            }
        }
        showNextNotification()
    }

    private fun showNextNotification() {
        // While a timer runs the slot is busy; the running coroutine calls back here when its
        // delay ends.
        if (notificationJob?.isActive == true) return
        if (pendingQueue.isEmpty()) {
            currentNotification = null
            postValue(null)
            return
        }
        currentNotification = pendingQueue.removeFirst()

        notificationJob = scope.launch {
            postValue(currentNotification)

            delay(
                when (currentNotification?.type) {
                    Type.JOIN_REQUEST -> 5_000L
                    else -> 2_000L
                }
            )

            // The job is still active inside its own coroutine, so it is cleared before recursing
            // to let the isActive check pass for the next item.
            notificationJob = null
            showNextNotification()
        }
    }

    fun notifyHostMuted(audioMuted: Boolean, videoMuted: Boolean) {
        when {
            // Both mutes give one combined message, while no mute posts nothing.
            audioMuted && videoMuted -> MeetingNotification(
                Type.SECURITY_RESTRICTIONS,
                ResourceText(R.string.notify_host_disable_mic_and_camera)
            )

            videoMuted -> MeetingNotification(
                Type.SECURITY_RESTRICTIONS,
                ResourceText(R.string.notify_host_disable_camera)
            )

            audioMuted -> MeetingNotification(
                Type.SECURITY_RESTRICTIONS,
                ResourceText(R.string.notify_host_disable_mic)
            )

            else -> null
        }?.let(::postNotification)
    }

    fun notifyMuteFailed(user: String?) {
        postNotification(
            MeetingNotification(
                Type.ERROR,
                ResourceText(R.string.notification_cannot_mute_user, arrayOf(user))
            )
        )
    }

    fun onLayoutModeChanged(mode: VideoMode) {
        when (mode) {
            // Only the active-talker and grid modes produce a notification, passing true for
            // active talker.
            VideoMode.ACTIVE_TALKER -> notificationFactory.createVideoModeNotification(true)
            VideoMode.GRID -> notificationFactory.createVideoModeNotification(false)
            else -> null
        }?.let(::postNotification)
    }

    fun notifyScreenShareMuted() {
        postNotification(
            MeetingNotification(
                Type.FORCE_VIDEO_MUTE,
                ResourceText(R.string.notify_you_muted_screenshare)
            )
        )
    }
}
