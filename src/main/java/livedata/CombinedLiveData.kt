/*
 * Combines two boolean inputs into one output. User info sets the second flag through
 * TaggedObserver tag 0, and DispatchingObserver tag 0 sets the first; each change recomputes the
 * output from both stored flags.
 */
package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import user.info.UserInfo

// Emits true only while the second flag is set and the first one is not.
class CombinedLiveData(data: LiveData<UserInfo?>): MediatorLiveData<Boolean>() {
    private var first = false
    private var second = false

    init {
        addSource(data, TaggedObserver(this, 0))
    }

    companion object {
        @JvmStatic
        fun onFirstChanged(liveData: CombinedLiveData, value: Boolean?) {
            liveData.first = value!!
            liveData.setValue(!liveData.first && liveData.second)
        }

        @JvmStatic
        fun onSecondChanged(liveData: CombinedLiveData, info: UserInfo?) {
            // Null info or a null flag counts as false.
            liveData.second = info?.hasCalendarIntegration == true
            liveData.setValue(!liveData.first && liveData.second)
        }
    }
}
