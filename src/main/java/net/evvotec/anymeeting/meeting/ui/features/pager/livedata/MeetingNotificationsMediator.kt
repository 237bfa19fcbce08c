/*
 * Shows one meeting notification at a time and exposes it as this LiveData's value. Notifications
 * come either as one-shot events from meetingNotifications or from the public notify methods. Each
 * new notice is filtered by the active flag and the tab direction. A join request that arrives
 * while connecting is held back, and a join request whose data is stale is dropped. The rest are
 * queued. showNextNotification takes the head of the queue and launches a coroutine that posts it,
 * waits, and then calls itself again. Removal notices take their type out of both the queue and
 * the screen.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import events.Event
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArraySet
import joinrequests.JoinRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.MeetingNotification
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.meeting.ui.features.pager.model.MeetingTabDirection
import notifications.JoinRequestsData
import notifications.MeetingNotificationFactory

class MeetingNotificationsMediator(
    private val notificationFactory: MeetingNotificationFactory,
    private val scope: CoroutineScope,
    meetingNotifications: LiveData<List<Event<MeetingNotification>>>,
    private val connectingVisibility: LiveData<Boolean>,
    data: LiveData<Boolean>,
    tabDirectionData: LiveData<MeetingTabDirection>
) : MediatorLiveData<MeetingNotification>() {
    /**
     * Holds at most one join request that arrived while connecting; a later one overwrites it, and
     * onConnectingChanged passes it to handleNotification once connecting turns false.
     */
    private var pendingJoinRequest: MeetingNotification? = null
    private var isConnecting = false
    /**
     * Mirrors the Boolean from data; together with tabDirection it drops notices that belong to
     * the tab the user is already on.
     */
    private var isActive = false
    private var tabDirection = MeetingTabDirection.ATTENDEE
    /**
     * Join requests already enqueued; a join request listing fewer entries than this set, all of
     * them held, is ignored as stale. Cleared only when a join request removal arrives.
     */
    private val pendingJoinRequests = CopyOnWriteArraySet<JoinRequest>()
    /**
     * Waiting notifications; showNextNotification takes them from the head, and
     * enqueueNotification controls where each new one goes.
     */
    private val notificationQueue = ArrayDeque<MeetingNotification>()
    /**
     * The notification most recently taken from the queue, or null once the queue ran empty; its
     * type decides both preemption and removal.
     */
    private var currentNotification: MeetingNotification? = null
    /**
     * Display timer for currentNotification; while it is active showNextNotification returns at
     * once, so cancelling it is what lets the next item through.
     */
    private var notificationJob: Job? = null

    /**
     * Types dropped while the chat tab is in view; joinRequestTypes does the same for the attendee
     * tab.
     */
    private val chatMessageTypes = arrayOf(
        MeetingNotification.Type.CHAT_MESSAGE
    )

    private val joinRequestTypes = arrayOf(
        MeetingNotification.Type.JOIN_REQUEST
    )

    init {
        // Only the change is signalled here; onConnectingChanged rereads connectingVisibility and
        // treats null as false.
        addSource(connectingVisibility) { onConnectingChanged() }
        addSource(meetingNotifications) { onMeetingNotificationsChanged(it) }
        addSource(data) { onActiveChanged(it) }
        addSource(tabDirectionData) { onTabDirectionChanged(it) }
    }

    private fun onConnectingChanged() {
        isConnecting = connectingVisibility.getBooleanOrFalse()

        // Leaving the connecting state releases the held join request; the tab filter was applied
        // when it arrived, so it is not checked again here.
        if (!isConnecting) {
            pendingJoinRequest?.let {
                handleNotification(it)
                pendingJoinRequest = null
            }
        }
    }

    private fun onTabDirectionChanged(direction: MeetingTabDirection) {
        tabDirection = direction
    }

    private fun onActiveChanged(active: Boolean) {
        isActive = active
    }

    private fun onMeetingNotificationsChanged(notifications: List<Event<MeetingNotification>>?) {
        // Only events whose getContentIfNotHandled returns content are processed; null results are
        // skipped.
        notifications
            ?.mapNotNull { it.getContentIfNotHandled() }
            ?.forEach { notification ->
                if (notification.isRemove) {
                    val type = notification.type
                    // A removal clears every queued notice of its type, and if that type is on
                    // screen it also stops the timer, so showNextNotification moves on or posts
                    // null.
                    notificationQueue.removeAll { it.type == type }
                    if (currentNotification?.type == type) {
                        notificationJob?.cancel()
                        showNextNotification()
                    }
                    // Emptying the set means a later join request with fewer entries is shown
                    // again instead of being treated as stale.
                    if (type == MeetingNotification.Type.JOIN_REQUEST) {
                        pendingJoinRequests.clear()
                    }
                } else {
                    // Example: while active on the CHAT tab, a CHAT_MESSAGE is dropped and never
                    // queued; on the ATTENDEE tab the same message passes through.
                    if (isActive && tabDirection == MeetingTabDirection.CHAT && notification.type in chatMessageTypes) {
                        return@forEach
                    }
                    if (isActive && tabDirection == MeetingTabDirection.ATTENDEE && notification.type in joinRequestTypes) {
                        return@forEach
                    }
                    // A join request that arrives during connect is held rather than queued, so
                    // only the latest one survives until connecting ends.
                    if (notification.type == MeetingNotification.Type.JOIN_REQUEST && isConnecting) {
                        pendingJoinRequest = notification
                    } else {
                        handleNotification(notification)
                    }
                }
            }
    }

    private fun handleNotification(notification: MeetingNotification) {
        if (notification.type == MeetingNotification.Type.JOIN_REQUEST) {
            // A join request whose data is not JoinRequestsData is dropped.
            val data = notification.data as? JoinRequestsData ?: return
            // For example, with three requests already held, data listing two of them is dropped,
            // while four, or two with one not held yet, are added to the set and shown.
            if (data.joinRequests.size < pendingJoinRequests.size &&
                pendingJoinRequests.containsAll(data.joinRequests)
            ) {
                return
            }

            pendingJoinRequests.addAll(data.joinRequests)
            enqueueNotification(notification)
        } else {
            enqueueNotification(notification)
        }
    }

    private fun enqueueNotification(notification: MeetingNotification) {
        // If the new notice has the same type as the one on screen, the timer is stopped and the
        // notice goes to the head of the queue, so it replaces the shown one immediately.
        if (currentNotification?.type == notification.type) {
            notificationJob?.cancel()
            notificationQueue.addFirst(notification)
        } else {
            // Otherwise any queued notice of the same type is discarded, and the new one waits at
            // the tail.
            notificationQueue.removeAll { it.type == notification.type }
            notificationQueue.add(notification)
        }
        showNextNotification()
    }

    private fun showNextNotification() {
        // if notification is shown do nothing
        if (notificationJob?.isActive == true) return

        // An empty queue posts null, which clears the displayed notification.
        if (notificationQueue.isEmpty()) {
            currentNotification = null
            postValue(null)
        } else {
            currentNotification = notificationQueue.removeFirst()
            notificationJob = scope.launch {
                postValue(currentNotification)

                // Join requests stay on screen for 5000 ms and every other type for 2000 ms.
                // Afterwards the job sets itself to null, because it is still active while
                // running, and the recursive call's isActive check would otherwise return early.
                val duration = when (currentNotification?.type) {
                    MeetingNotification.Type.JOIN_REQUEST -> 5000L
                    else -> 2000L
                }

                delay(duration)
                notificationJob = null
                showNextNotification()
            }
        }
    }

    fun notifyHostAction(isMicDisabled: Boolean, isCameraDisabled: Boolean) {
        // The cases are checked in order, so both flags produce the single combined message, and
        // neither flag produces nothing. All three messages share one type, so a newer one
        // preempts an older one on screen.
        when {
            isMicDisabled && isCameraDisabled -> {
                handleNotification(
                    MeetingNotification(
                        MeetingNotification.Type.SECURITY_RESTRICTIONS,
                        StringResourceWrapper(R.string.notify_host_disable_mic_and_camera)
                    )
                )
            }

            isCameraDisabled -> {
                handleNotification(
                    MeetingNotification(
                        MeetingNotification.Type.SECURITY_RESTRICTIONS,
                        StringResourceWrapper(R.string.notify_host_disable_camera)
                    )
                )
            }

            isMicDisabled -> {
                handleNotification(
                    MeetingNotification(
                        MeetingNotification.Type.SECURITY_RESTRICTIONS,
                        StringResourceWrapper(R.string.notify_host_disable_mic)
                    )
                )
            }
        }
    }

    /**
     * userName is passed as the format argument of the message string and may be null.
     */
    fun notifyMuteFailed(userName: String?) {
        handleNotification(
            MeetingNotification(
                MeetingNotification.Type.ERROR,
                StringResourceWrapper(R.string.notification_cannot_mute_user, userName)
            )
        )
    }

    /**
     * ACTIVE_TALKER and GRID map to the factory's true and false layouts; any other mode posts
     * nothing.
     */
    fun onVideoModeChanged(videoMode: VideoMode) {
        when (videoMode) {
            VideoMode.ACTIVE_TALKER -> handleNotification(notificationFactory.createVideoLayoutNotification(true))
            VideoMode.GRID -> handleNotification(notificationFactory.createVideoLayoutNotification(false))
            else -> Unit
        }
    }

    fun notifyScreenShareMuted() {
        handleNotification(
            MeetingNotification(
                MeetingNotification.Type.FORCE_VIDEO_MUTE,
                StringResourceWrapper(R.string.notify_you_muted_screenshare)
            )
        )
    }
}
