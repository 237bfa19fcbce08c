/*
 * Reacts to a bound conference connection by cancelling any earlier join job and launching a new
 * one in the view model's scope, which flags connecting, logs into the meeting with the stored
 * join parameters and then clears the flag.
 */
package net.evvotec.anymeeting.join.ui.navigation

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal class ServiceConnectedLambda(
    private val viewModel: JoinNavigationViewModel,
    private val context: Context
) : (IBinderConferenceConnection) -> Unit {

    override fun invoke(connection: IBinderConferenceConnection) {
        viewModel.joinJob?.cancel()
        viewModel.joinJob = viewModel.viewModelScope.launch {
            viewModel.connecting.postValue(true)
            // With no join parameters the login is skipped, but connecting still goes true and
            // then false.
            viewModel.joinParams?.let { params ->
                connection.loginMeeting(
                    context,
                    params,
                    NavigationTarget.JOIN
                )
            }
            viewModel.connecting.postValue(false)
        }
    }
}
