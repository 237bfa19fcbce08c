package net.evvotec.anymeeting.ui.features.login

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.livedata3.Event

/**
 * Observer shared by the login screens; [type] selects how a new value is handled for [target].
 *
 * @param target LiveData or view model the new value is handed to
 * @param type Kind of handling
 */
class LoginObserver(private val target: Any, private val type: Int) : Observer<Any?> {

    /**
     * Called when the data is changed.
     * @param param The new data
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(param: Any?) {
        // Type 0 forwards a login step, type 1 turns an error event into a message, and every
        // other value hands a Boolean to the login fragment.
        when(type) {
            0 -> LoginViewModel.postLoginDestination(
                target as MediatorLiveData<Any?>,
                param as LoginViewModel.LoginStep?
            )
            1 -> {
                val liveData = target as MediatorLiveData<String>
                // A null event posts nothing, so a cleared error leaves the earlier message in
                // place.
                val error = param as Event<*>?
                // Any error event is shown as a login error
                if (error != null) {
                    liveData.postValue("login_error")
                }
            }
            else -> LoginFragment.handleCallback(target as LoginViewModel, param as Boolean?)
        }
    }
}
