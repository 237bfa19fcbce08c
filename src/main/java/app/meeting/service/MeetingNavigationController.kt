/*
 * Turns conference state, join-request state and error events into activity intents that the
 * service starts. Meeting entry goes into navigationIntent and lobby or error targets go into
 * lobbyIntent, both held as events. observe wires up the sources and forwards each intent stream
 * to startActivity only while lockedState is true, and setLocked flips that gate. When the gate is
 * false, each chain switches to a new empty MutableLiveData that never emits, so nothing starts.
 */
package app.meeting.service

import android.content.Intent
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData
import app.join2.JoinRequestState
import meeting.errors.MeetingError
import net.evvotec.anymeeting.common.ui.NavigationTarget
import meeting.config.MeetingStateStore
import meeting.config.NavigationHandler
import app.meeting.join.MeetingJoinInteractor
import meeting.notification.NotificationMapper
import app.meeting2.ConferenceState
import app.livedata3.setEvent
import app.livedata3.observeEvents
import app.livedata3.switchMapTo
import app.livedata3.isTrue
import app.livedata3.Event

class MeetingNavigationController(
    private val notificationMapper: NotificationMapper,
    private val interactor: MeetingStateStore,
    private val loadInteractor: NavigationHandler,
    private val joinInteractor: MeetingJoinInteractor
) {
    private var inMeeting = false
    private val lockedState = MutableLiveData(false)
    private val navigationIntent = MutableLiveData<Event<Intent>>()
    private val lobbyIntent = MutableLiveData<Event<Intent>>()

    private fun setInMeeting(inMeeting: Boolean) {
        // Only a real change acts, so repeated CONNECTED updates don't emit the meeting intent
        // again. Leaving sets navigationIntent to null, which clears any pending meeting intent.
        if (inMeeting != this.inMeeting) {
            this.inMeeting = inMeeting
            loadInteractor.setLoadingCode(null)
            if (inMeeting) {
                navigationIntent.setEvent(notificationMapper.createMeetingIntent())
            } else {
                navigationIntent.value = null
            }
        }
    }

    private fun navigate(target: NavigationTarget?, error: MeetingError?) {
        loadInteractor.setLoadingCode(null)
        // Only the LOCKED type triggers the notification, and only while unlocked; the
        // LOCKED_LOBBY error from onJoinRequestChanged does not.
        if (!lockedState.isTrue() && error?.type == MeetingError.MeetingErrorType.LOCKED) {
            notificationMapper.showJoinResultNotification(false)
        }
        // With a null target, only the loading-code and notification steps run. Otherwise any
        // pending meeting intent is cleared before the lobby intent is emitted, so a stale meeting
        // intent is not left waiting beside it.
        target?.let {
            val intent = notificationMapper.createTargetIntent(target)
            if (error != null) {
                intent.putExtra("join_error", error)
            }
            navigationIntent.value = null
            lobbyIntent.setEvent(intent)
        }
    }

    fun observe(lifecycleOwner: LifecycleService) {
        interactor.getConferenceState().observe(lifecycleOwner, ConferenceStateHandler(this, 2))
        interactor.getJoinRequestState().observe(lifecycleOwner, StateObserverHandler(this, 2))
        // Both error sources navigate to whatever target loadInteractor reports at the moment the
        // error arrives.
        interactor.getMeetingErrorEvent().observeEvents(lifecycleOwner) {
            navigate(loadInteractor.getNavigationTarget(), it)
        }
        joinInteractor.getJoinErrors().observeEvents(lifecycleOwner) {
            navigate(loadInteractor.getNavigationTarget(), it)
        }
        lockedState.switchMapTo { value ->
            if (value) {
                lobbyIntent
            } else {
                MutableLiveData()
            }
        }.observeEvents(lifecycleOwner) {
            lifecycleOwner.startActivity(it)
        }
        lockedState.switchMapTo { value ->
            if (value) {
                navigationIntent
            } else {
                MutableLiveData()
            }
        }.observeEvents(lifecycleOwner) {
            lifecycleOwner.startActivity(it)
        }
    }

    fun setLocked(locked: Boolean) {
        lockedState.value = locked
    }

    companion object {
        fun onConferenceStateChanged(controller: MeetingNavigationController, state: ConferenceState) {
            when {
                state == ConferenceState.IDLE -> {
                    controller.setInMeeting(false)
                }
                // CONNECTING enters the meeting only for the host. For anyone else it matches no
                // branch, and like any state other than IDLE or CONNECTED it leaves inMeeting
                // unchanged.
                controller.interactor.isHost() &&
                    state == ConferenceState.CONNECTING -> {
                    controller.setInMeeting(true)
                }
                state == ConferenceState.CONNECTED -> {
                    controller.setInMeeting(true)
                }
            }
        }

        fun onJoinRequestChanged(controller: MeetingNavigationController, state: JoinRequestState) {
            if (state.isWaiting || state.isRequestDeclined) {
                controller.navigate(controller.loadInteractor.getNavigationTarget(), MeetingError(MeetingError.MeetingErrorType.LOCKED_LOBBY))
            }
        }
    }
}
