/*
 * Routes each meeting notification by type to the NotificationMapper of the owning
 * NotificationsObserver. It returns true for the seven types it handles, even when the payload is
 * missing or of another type and nothing is shown. It returns false for every other type. The
 * mapper is read from the observer through a getter each time, not stored.
 */
package net.evvotec.anymeeting.meeting.ui.service.observers

import kotlinx.coroutines.launch
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.ChatNotificationData
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.MeetingNotification
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.mapper.NotificationMapper
import wb.JoinRequestsData

internal class NotificationsObserverNotificationHandler(
    private val observer: NotificationsObserver,
) : (MeetingNotification) -> Boolean {
    private val mapper: NotificationMapper
        get() = observer.notificationMapper

    override operator fun invoke(notification: MeetingNotification): Boolean {
        when (notification.type) {
            MeetingNotification.Type.JOIN_REQUEST -> {
                // Non-hosts get nothing shown, but the notification still counts as handled.
                if (observer.conferenceDataSource.isHost) {
                    (notification.data as? JoinRequestsData)?.let {
                        if (it.joinRequests.isNotEmpty()) {
                            mapper.updatePendingJoinRequests(it.joinRequests)
                        }
                    } ?: mapper.cancelNotification(0)
                }
                return true
            }
            MeetingNotification.Type.SCREENSHARE_STARTED -> {
                (notification.data as? StringWrapper)?.let {
                    mapper.showImportantNotification(it)
                }
                return true
            }
            MeetingNotification.Type.SCREENSHARE_ENDED -> {
                mapper.cancelImportantNotification()
                return true
            }
            MeetingNotification.Type.SCREENSHARE_INTERRUPTED_NETWORK -> {
                // A single flag chooses between withdrawing the important notification and showing
                // the no-internet one.
                if (notification.isRemove) {
                    mapper.cancelImportantNotification()
                } else {
                    mapper.showNoInternetNotification()
                }
                return true
            }
            MeetingNotification.Type.SCREENSHARE_INTERRUPTED_RECORDING -> {
                mapper.showScreenShareInterruptedRecording()
                return true
            }
            MeetingNotification.Type.MESSAGE_TO_WAITING_ROOM -> {
                (notification.data as? String)?.let {
                    mapper.showMessageToWaitingRoom(it)
                }
                return true
            }
            MeetingNotification.Type.CHAT_MESSAGE -> {
                val data = notification.data as? ChatNotificationData
                if (notification.isRemove) {
                    // The remove path runs even without data; then the attendant id passed is
                    // null.
                    mapper.cancelChatNotifications(data?.attendantId?.toString())
                } else if (data != null) {
                    // With a null scope the chat notification is quietly not shown.
                    observer.scope?.launch {
                        mapper.displayChatNotification(data, false)
                    }
                }
                return true
            }
            else -> return false
        }
    }
}
