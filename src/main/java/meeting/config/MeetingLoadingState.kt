/*
 * Holds the meeting code being loaded and the last navigation target, which is only stored and
 * returned. At construction it subscribes forever to the repository's meeting events with a
 * DispatchingObserver bound to this instance; since the observer is not kept, this class never
 * removes it.
 */
package meeting.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.meeting.state.MeetingStateHolder
import livedata.DispatchingObserver
import net.evvotec.anymeeting.common.ui.NavigationTarget

class MeetingLoadingState(
    meetingRepository: MeetingStateHolder
) : NavigationHandler {

    private val loadingMeetingCode = MutableLiveData<String?>(null)

    override fun getLoadingMeetingCode(): LiveData<String?> = loadingMeetingCode

    private var navigationTarget: NavigationTarget? = null

    init {
        meetingRepository.observeMeetingEvents().observeForever(DispatchingObserver(this, 11))
    }

    override fun setLoadingCode(meetingCode: String?) {
        loadingMeetingCode.postValue(meetingCode)
    }

    override fun navigate(target: NavigationTarget?) {
        navigationTarget = target
    }

    override fun getNavigationTarget(): NavigationTarget? {
        return navigationTarget
    }

}
