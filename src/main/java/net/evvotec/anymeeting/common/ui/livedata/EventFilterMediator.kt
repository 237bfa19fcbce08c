/*
 * Forwards each not-yet-handled event whose content the filter maps to non-null, calling
 * getContentIfNotHandled only then, so rejected events stay unconsumed here.
 */
package net.evvotec.anymeeting.common.ui.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.Event

class EventFilterMediator<S, T>(
    meetingErrorEvent: LiveData<Event<S>>,
    private val filter: (S) -> T?
) : MediatorLiveData<T>() {
    init {
        addSource(meetingErrorEvent) { error ->
            error?.peekContent()?.let { errorCode ->
                if(!error.hasBeenHandled()) {
                    // A null filter result leaves the mediator's value unchanged.
                    filter(errorCode)?.let { model ->
                        error.getContentIfNotHandled()
                        value = model
                    }
                }
            }
        }
    }
}
