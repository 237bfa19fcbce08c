package net.evvotec.anymeeting.meeting.ui.features.e2e.attendee

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.livedata3.Event
import app.livedata3.postEvent
import net.evvotec.anymeeting.ui.features.login.LoginViewModel

/**
 * Type selects the behaviour: 0 posts an event when the value is true; 1 moves a web-view login step to
 * WEB_VIEW whatever the value; any other type posts "login_error" for each non-null event.
 */
class MultiActionObserver(val liveData: MediatorLiveData<Any?>, val type: Int) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when(type) {
            0 -> {
                // The cast throws if this type is attached to a source that is not Boolean.
                val b = o as Boolean
                @Suppress("UNCHECKED_CAST")
                if (b) (liveData as MediatorLiveData<Event<Boolean>>).postEvent(true)
            }
            1 -> {
                val b = o as Boolean
                // The login steps' source: a loading change moves to WEB_VIEW only while the web
                // flow is active or preloading.
                val step = liveData.value
                if (step == LoginViewModel.LoginStep.WEB_VIEW || step == LoginViewModel.LoginStep.WEB_VIEW_PROGRESS ||
                    step == LoginViewModel.LoginStep.WEB_VIEW_PRELOAD) {
                    liveData.value = LoginViewModel.LoginStep.WEB_VIEW
                }
            }
            else -> {
                val event = o as Event<String?>?
                if (event != null) {
                    liveData.postValue("login_error")
                }
            }
        }

    }

}
