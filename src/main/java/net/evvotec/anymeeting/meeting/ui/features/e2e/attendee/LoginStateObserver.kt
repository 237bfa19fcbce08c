/*
 * Forwards changes into a MediatorLiveData according to type. Type 0 calls postEvent(true)
 * whenever the Boolean value is false. Any other type posts the string "login_error" for each
 * non-null event.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.attendee

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.livedata3.Event
import app.livedata3.postEvent

class LoginStateObserver(val liveData: MediatorLiveData<Any?>, val type: Int) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when(type) {
            0 -> {
                val b = o as Boolean
                @Suppress("UNCHECKED_CAST")
                if (!b) (liveData as MediatorLiveData<Event<Boolean>>).postEvent(true)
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
