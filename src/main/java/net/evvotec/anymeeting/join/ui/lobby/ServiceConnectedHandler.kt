/*
 * Reacts to a conference service connection by asking it for the meeting's info and turning the
 * outcome into the lobby view model's LiveData and events. It runs only when login data exists,
 * inside the view model's coroutine scope.
 */
package net.evvotec.anymeeting.join.ui.lobby

import androidx.lifecycle.viewModelScope
import app.join2.MeetingJoinException
import kotlinx.coroutines.launch
import app.livedata3.isTrue
import app.livedata3.postEvent
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal class ServiceConnectedHandler(
    private val viewModel: LobbyViewModel
) : Function1<IBinderConferenceConnection, Unit> {
    override fun invoke(connection: IBinderConferenceConnection) {
        viewModel.loginData?.let { meetingParams ->
            viewModel.viewModelScope.launch {
                try {
                    connection.getMeetingInfo(meetingParams.meetingIdentifier)
                    // Read before posting, because postValue applies later; this lets the join
                    // event fire only on a false-to-true change, so repeated successes don't start
                    // a second join.
                    val waiting = viewModel.waitingState.isTrue()
                    viewModel.waitingState.postValue(true)
                    if (!waiting) viewModel.booleanEvents.postEvent(true)
                    viewModel.isBusy.postValue(false)
                    viewModel.screenJob?.cancel()
                } catch (ex: MeetingJoinException) {
                    // A hosting error only marks the meeting as not started. Any other error may
                    // post a no-internet host event, which closes the lobby, and an alert; only
                    // the alert cancels the screen job.
                    viewModel.meetingRepository.apply {
                        getHostingErrorPair(ex.state)?.let {
                            viewModel.waitingState.postValue(false)
                        } ?: run {
                            viewModel.meetingRepository.getNoInternetMessage(ex)?.let { viewModel.hostEvents.postEvent(it) }
                            toAlertMessage(ex)?.let {
                                viewModel.alertEvents.postEvent(it)
                                viewModel.screenJob?.cancel()
                            }
                        }
                    }
                }
            }
        }
    }
}
