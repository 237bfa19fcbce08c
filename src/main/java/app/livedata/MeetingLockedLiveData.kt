/*
 * Becomes true when the lock source emits any value or the connecting source emits false.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class MeetingLockedLiveData(meetingLocked: LiveData<Boolean?>, connectingVisibility: LiveData<Boolean>) :
    MediatorLiveData<Boolean>() {
    init {
        addSource(meetingLocked, CallbackRouter(this, 0))
        addSource(connectingVisibility, ObserverRouter(this, 1))
    }
}
