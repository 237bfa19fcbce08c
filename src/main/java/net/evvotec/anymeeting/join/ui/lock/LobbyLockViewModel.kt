/*
 * Turns the live conference service connection into three LiveData flags for the lobby lock
 * screen, all derived from the service's join request state. Whenever the service value changes,
 * JoinRequestStateMapper marks the navigation target as JOIN and yields that service's
 * joinRequestState. When there is no service, it yields an empty LiveData instead.
 */
package net.evvotec.anymeeting.join.ui.lock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.join2.JoinRequestState
import app.livedata3.mapTo
import app.livedata3.switchMapTo
import app.meeting2.ConferenceState
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

class LobbyLockViewModel(private val conferenceService: MutableLiveData<IBinderConferenceConnection?>) : ViewModel() {

    val stateFlag: LiveData<Boolean>
    val isConferenceIdle: LiveData<Boolean>
    val hostMessage: LiveData<String?>

    init {
        val data = conferenceService.switchMapTo(JoinRequestStateMapper)
        stateFlag = data.mapTo(StateFlagMapper)
        isConferenceIdle = data.mapTo { joinRequestState ->
            val service = conferenceService.value
            val conferenceState = service?.conferenceState?.value
            // Example: a request that is not declined and not waiting, with the conference CLOSED,
            // gives true; a still-waiting request gives false whatever the conference state.
            return@mapTo !joinRequestState.isRequestDeclined &&
                    !joinRequestState.isWaiting &&
                    conferenceState in arrayOf(ConferenceState.IDLE, ConferenceState.CLOSED)
        }
        hostMessage = data.mapTo(HostMessageMapper)
    }

    fun leaveMeeting() {
        conferenceService.value?.quitMeeting(false)
    }

    private object JoinRequestStateMapper : (IBinderConferenceConnection?) -> LiveData<JoinRequestState> {
        override fun invoke(service: IBinderConferenceConnection?): LiveData<JoinRequestState> {
            return service?.apply {
                setNavigationTarget(NavigationTarget.JOIN)
            }?.joinRequestState ?: MutableLiveData()
        }
    }

    private object StateFlagMapper : (JoinRequestState) -> Boolean {
        override fun invoke(state: JoinRequestState): Boolean {
            return state.isRequestDeclined
        }
    }

    private object HostMessageMapper : (JoinRequestState) -> String? {
        override fun invoke(state: JoinRequestState): String? {
            return state.message
        }
    }
}
