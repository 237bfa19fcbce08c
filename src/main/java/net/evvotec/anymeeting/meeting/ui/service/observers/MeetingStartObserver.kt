/*
 * Turns conference state, lobby state and error events into activity launches from a
 * LifecycleService. Conference state flips a started flag, and each flip posts either the default
 * navigation intent or a null event to startEvent. Lobby lock and meeting or join errors post an
 * intent for the stored navigation target to launchEvent. Both event streams reach startActivity
 * only while setJoinPending(true) is in effect. startObserving must be called once to wire the
 * sources.
 */
package net.evvotec.anymeeting.meeting.ui.service.observers

import android.content.Intent
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.livedata.switchMap2
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError.Type
import app.meeting2.ConferenceState
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.mapper.NotificationMapper
import pb.JoinInteractor
import qb.ConferenceDataSource
import qb.LoadInteractor
import rb.LobbyState
import app.livedata3.Event

class MeetingStartObserver(
    private val notificationMapper: NotificationMapper,
    private val interactor: ConferenceDataSource,
    private val loadInteractor: LoadInteractor,
    private val joinInteractor: JoinInteractor,
) {
    private var started: Boolean = false

    private val pendingState = MutableLiveData(false)

    private val startEvent = MutableLiveData<Event<Intent>>()
    private val launchEvent = MutableLiveData<Event<Intent>>()

    /**
     * Only these two error types can trigger the failed-join notification in navigate.
     */
    private val lockErrorTypes = listOf(Type.LOCKED, Type.LOCKED_AND_DECLINED)

    private fun onConferenceStateChanged(state: ConferenceState) {
        when {
            state == ConferenceState.IDLE -> {
                updateStarted(false)
            }
            // A host counts as started while still connecting; others count only once connected.
            // Any other state leaves the flag as it is.
            interactor.isHost && state == ConferenceState.CONNECTING -> {
                updateStarted(true)
            }
            state == ConferenceState.CONNECTED -> {
                updateStarted(true)
            }
        }
    }

    private fun onJoinRequestStateChanged(lobbyState: LobbyState) {
        // Only a locked lobby that has not admitted this user leads away, with a LOCKED_LOBBY
        // error attached.
        if (lobbyState.isLocked && !lobbyState.isAllowed) {
            navigate(loadInteractor.navigationTarget, MeetingError(Type.LOCKED_LOBBY))
        }
    }

    private fun updateStarted(value: Boolean) {
        // Repeated values do nothing, so a host going from CONNECTING to CONNECTED posts one start
        // intent, not two.
        if (value != started) {
            started = value
            loadInteractor.navigationTarget = null
            if (value) {
                startEvent.postEvent(notificationMapper.createDefaultNavigationIntent())
            } else {
                startEvent.postEvent(null)
            }
        }
    }

    private fun navigate(target: NavigationTarget?, error: MeetingError?) {
        // Callers read the target before this call clears it, so the passed target is still used
        // once.
        loadInteractor.navigationTarget = null
        // The failed-join notification for lock errors is shown only while no join is pending.
        // Example: a LOCKED error with pending false shows it, and LOCKED_LOBBY never does.
        if (!pendingState.getBooleanOrFalse() && error != null && lockErrorTypes.contains(error.type)) {
            notificationMapper.showJoinResultNotification(false)
        }
        // With no stored target, nothing is launched, even when an error is present.
        target?.let {
            notificationMapper.createNavigationIntent(it).apply {
                error?.let { putExtra("join_error", it) }
                // A null start event is posted before the launch intent.
                startEvent.postEvent(null)
                launchEvent.postEvent(this)
            }
        }
    }

    fun startObserving(lifecycleOwner: LifecycleService) {
        interactor.conferenceState.observe(lifecycleOwner) { onConferenceStateChanged(it) }
        interactor.joinRequestState.observe(lifecycleOwner) { onJoinRequestStateChanged(it) }
        interactor.meetingErrorEvent.observeEvent(lifecycleOwner) {
            navigate(loadInteractor.navigationTarget, it)
        }
        joinInteractor.errorEvent.observeEvent(lifecycleOwner) {
            navigate(loadInteractor.navigationTarget, it)
        }

        // While not pending, the chain switches to an empty MutableLiveData, so nothing launches.
        // Switching back to true reattaches to launchEvent and receives its latest value.
        pendingState.switchMap2 {
            if (it) launchEvent else MutableLiveData()
        }.observeEvent(lifecycleOwner) { lifecycleOwner.startActivity(it) }

        pendingState.switchMap2 {
            if (it) startEvent else MutableLiveData()
        }.observeEvent(lifecycleOwner) { lifecycleOwner.startActivity(it) }
    }

    fun setJoinPending(value: Boolean) {
        pendingState.value = value
    }
}
