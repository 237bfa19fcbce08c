/*
 * Watches the store's conference state, error events and flag state to decide when the join-result
 * notification is shown or cancelled. The conference-state LiveData is fetched once at
 * construction, so observe and onStateFlagChanged work on the same object. observe binds to the
 * service's lifecycle, while the error and flag observers are registered with observeForever and
 * stay attached until observeMeetingEvents removes them.
 */
package app.meeting.service

import androidx.lifecycle.LifecycleService
import app.meeting2.ConferenceState
import meeting.config.MeetingStateStore
import meeting.notification.NotificationMapper
import meeting.notification.NotificationRequest
import app.meeting.state.ConferenceStateHelper

class ConferenceStateObserver(
    internal val notificationMapper: NotificationMapper,
    private val interactor: MeetingStateStore
) {
    private var wasConnected = false
    private val conferenceState = interactor.getConferenceState()
    /**
     * The handlers are kept in fields because removeObserver only detaches the exact instances
     * that were registered.
     */
    private val stateObserver = StateObserverHandler(this, 1)
    private val errorObserver = ErrorObserverHandler(this, 1)

    fun observe(lifecycleOwner: LifecycleService) {
        conferenceState.observe(lifecycleOwner, ConferenceStateHandler(this, 1))
    }

    fun stopObserving() {
        observeMeetingEvents(false)
    }

    private fun observeMeetingEvents(observing: Boolean) {
        if (observing) {
            interactor.getMeetingErrorEvent().observeForever(errorObserver)
            interactor.getFlagState().observeForever(stateObserver)
        } else {
            interactor.getMeetingErrorEvent().removeObserver(errorObserver)
            interactor.getFlagState().removeObserver(stateObserver)
        }
    }

    fun setObserving(observing: Boolean) {
        observeMeetingEvents(!observing)
        if (observing) {
            notificationMapper.cancelJoinResultNotification()
        }
    }

    /**
     * Takes down the notification of a join request the host has answered from it.
     */
    fun removeRequest(request: NotificationRequest) {
        notificationMapper.cancelJoinRequest(request.id)
    }

    companion object {
        fun onConferenceStateChanged(owner: ConferenceStateObserver, state: ConferenceState) {
            if (ConferenceStateHelper.isConnectedState(state)) {
                owner.wasConnected = false
            }
        }

        fun onStateFlagChanged(owner: ConferenceStateObserver, state: Boolean) {
            val conferenceState = owner.conferenceState.value
            // CONNECTED counts as well as CONNECTING; a null state, before any value is set,
            // counts as neither.
            val connecting = conferenceState == ConferenceState.CONNECTING ||
                    conferenceState == ConferenceState.CONNECTED
            val wasConnected = owner.wasConnected
            // Fires only on a true-to-false flag change. With the previous flag true, the new flag
            // false and the state CONNECTED, the notification is shown with true; a false-to-false
            // update shows nothing.
            if (wasConnected && !state && connecting) {
                owner.notificationMapper.showJoinResultNotification(true)
            }
            owner.wasConnected = state
        }
    }
}
