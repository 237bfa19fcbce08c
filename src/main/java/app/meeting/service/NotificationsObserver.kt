/*
 * Mirrors the meeting's message list into system notifications. When started, it creates a
 * Main-dispatcher coroutine scope and registers itself with observeForever on the message
 * LiveData. stopObserving removes it, cancels the scope and clears the notifications. Each
 * onChanged call either clears everything, for a null or empty list, or walks the list. For each
 * event, consumeIf runs a lambda that performs the matching notification action and returns
 * whether the type was recognised.
 */
package app.meeting.service

import androidx.lifecycle.Observer
import meeting.config.MeetingStateStore
import meeting.notification.NotificationMapper
import app.meeting.notification.MeetingNotification
import app.meeting.notification.JoinRequestNotificationData
import app.meeting.notification.ChatNotificationData
import app.text2.ResourceText2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.livedata3.Event

class NotificationsObserver(
    private val notificationMapper: NotificationMapper,
    private val meetingInteractor: MeetingStateStore
) : Observer<Any?> {
    /**
     * Null until the observer is first started. Chat posts launch in this scope, so cancelling it
     * also cancels posts that are still pending.
     */
    private var scopeJob: CoroutineScope? = null

    /**
     * Runs on stop and whenever the message list is null or empty.
     */
    fun clearNotifications() {
        notificationMapper.cancelJoinRequest(0)
        notificationMapper.cancelImportantNotification()
        notificationMapper.cancelAllChatNotifications()
        notificationMapper.cancelWaitingRoomMessage()
    }

    fun setObserving(observing: Boolean) {
        if (observing) {
            stopObserving()
        } else {
            scopeJob = CoroutineScope(Dispatchers.Main)
            // observeForever is not tied to a lifecycle, so stopObserving must run to detach this
            // observer.
            meetingInteractor.getMessages().observeForever(this)
        }
    }

    fun stopObserving() {
        meetingInteractor.getMessages().removeObserver(this)
        scopeJob?.cancel()
        clearNotifications()
    }

    override fun onChanged(value: Any?) {
        // A non-list value fails this cast, and a list item that is not an Event fails at the next
        // cast.
        val messages = value as List<*>?
        if (messages.isNullOrEmpty()) {
            clearNotifications()
        } else {
            messages.forEach { item ->
                val message = item as Event<MeetingNotification>
                message.consumeIf { it.run {
                    // The value is returned to consumeIf; true marks the event handled, and
                    // unknown types stay unhandled.
                    val shouldClean = when (type) {
                        MeetingNotification.NotificationType.JOIN_REQUEST -> {
                            // Non-host users get no join-request changes, but the event still
                            // counts as handled. For a host, a non-empty list updates the
                            // notification and an empty list changes nothing. Data of any other
                            // type, null included, cancels the request notification with id 0.
                            if (meetingInteractor.isHost()) {
                                val joinRequestData = data as? JoinRequestNotificationData
                                if (joinRequestData != null) {
                                    val joinRequests = joinRequestData.joinRequests
                                    if (!joinRequests.isEmpty()) {
                                        notificationMapper.updateJoinRequests(joinRequests)
                                    }
                                } else {
                                    notificationMapper.cancelJoinRequest(0)
                                }
                            }
                            true
                        }
                        // Data that is not a ResourceText2 shows nothing but is still reported as
                        // handled.
                        MeetingNotification.NotificationType.SCREENSHARE_STARTED -> {
                            (data as? ResourceText2)?.let { text ->
                                notificationMapper.showPersonalNotification(text)
                            }
                            true
                        }
                        MeetingNotification.NotificationType.SCREENSHARE_ENDED -> {
                            notificationMapper.cancelImportantNotification()
                            true
                        }
                        MeetingNotification.NotificationType.SCREENSHARE_INTERRUPTED_NETWORK -> {
                            // remove means the interruption ended, so the notification is
                            // cancelled rather than shown.
                            if (remove) {
                                notificationMapper.cancelImportantNotification()
                            } else {
                                notificationMapper.showNoInternetNotification()
                            }
                            true
                        }
                        MeetingNotification.NotificationType.SCREENSHARE_INTERRUPTED_RECORDING -> {
                            notificationMapper.showRecordingInterruptedNotification()
                            true
                        }
                        MeetingNotification.NotificationType.MESSAGE_TO_WAITING_ROOM -> {
                            (data as? String)?.let { notificationMapper.showWaitingRoomMessageNotification(it) }
                            true
                        }
                        MeetingNotification.NotificationType.CHAT_MESSAGE -> {
                            // When the data is not ChatNotificationData, a removal passes a null
                            // id to cancelChatNotifications and a new message posts nothing.
                            val chatData = data as? ChatNotificationData
                            if (remove) {
                                notificationMapper.cancelChatNotifications(
                                    chatData?.attendantId?.toString()
                                )
                                true
                            } else {
                                // The post runs in scopeJob on the main dispatcher. If the scope
                                // is null, nothing is posted, yet the event is still handled.
                                chatData?.also { chat ->
                                    scopeJob?.launch {
                                        notificationMapper.postChatNotification(chat, false)
                                    }
                                }
                                true
                            }
                        }
                        else -> {
                            false
                        }
                    }
                    shouldClean
                } }
            }
        }
    }
}
