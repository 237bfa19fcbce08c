/*
 * Turns each combined meeting status into either a foreground notification or a stop of the
 * foreground for a LifecycleService. observe stores the service and starts a MeetingStatusMediator
 * over the conference state, screen share state and chat messages, with the service as its owner.
 * Every update goes through the static updateStatus, which records the adjusted status on the
 * observer. setActive replays that record, so it has an effect only after observe has stored a
 * service and at least one status has arrived.
 */
package observer

import androidx.lifecycle.LifecycleService
import app.meeting2.ConferenceState
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import meeting.config.NavigationHandler
import meeting.notification.NotificationMapper
import meetingstatus.MeetingStatusData
import net.evvotec.anymeeting.meeting.ui.service.conference.model.MeetingStatusMediator

/**
 * Keeps the conference service in the foreground with the meeting status notification while a
 * meeting is connecting, connected or ending, and takes it out of the foreground otherwise.
 */
class ServiceStateObserver(
    private val notificationMapper: NotificationMapper,
    private val meetingInteractor: MeetingStateStore,
    private val loadInteractor: NavigationHandler,
    private val configInteractor: MeetingViewModel
) {
    private var active = false
    private var service: LifecycleService? = null
    private var status: MeetingStatusData? = null

    fun observe(service: LifecycleService) {
        this.service = service
        MeetingStatusMediator(
            meetingInteractor.conferenceState,
            configInteractor.screenShareState,
            configInteractor.chatMessages,
            meetingInteractor.isHost()
        ).observe(service) { updateStatus(service, this, it) }
    }

    /**
     * Active while no UI is bound. The notification shown while a UI was bound may be stale, so
     * becoming active shows it again from the last status.
     */
    fun setActive(active: Boolean) {
        val wasActive = this.active
        this.active = active
        val service = service ?: return
        val status = status ?: return
        // Only a change from false to true replays the status. Setting true again, or setting
        // false, only stores the flag.
        if (active && !wasActive) {
            updateStatus(service, this, status)
        }
    }

    companion object {
        // Notification id 1 is reused, so each status change replaces the same foreground
        // notification.
        private const val NOTIFICATION_ID = 1

        @JvmStatic
        fun updateStatus(service: LifecycleService, owner: ServiceStateObserver, given: MeetingStatusData) {
            // The mediator is made when the service starts, before any join, so the host's end and
            // mic actions are taken from the meeting joined now.
            val host = owner.meetingInteractor.isHost()
            // Being host overrides the given flags. For a host, given isMicAvailable false becomes
            // true and canEndMeeting becomes true. A non-host keeps the given mic flag and can
            // never end the meeting.
            val status = given.copy(isMicAvailable = given.isMicAvailable || host, canEndMeeting = host)
            // The status is stored before the foreground call, so that setActive later replays the
            // adjusted status and not the raw one.
            owner.status = status
            when (status.state) {
                ConferenceState.CONNECTING,
                ConferenceState.CONNECTED,
                ConferenceState.ENDING -> service.startForeground(
                    NOTIFICATION_ID,
                    owner.notificationMapper.buildMeetingStatusNotification(status)
                )
                // The notification is removed along with leaving the foreground.
                else -> service.stopForeground(true)
            }
        }
    }
}
