/*
 * Publishes true when the joined meeting's info carries a toll-free or toll phone number and the
 * optional suppression flag is not set. Each source only updates its private field and then calls
 * update, so the value is always the AND of the latest two inputs.
 */
package meeting.video.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.meeting2.MeetingJoinInfo

class ScreenShareLiveData(
    sessionInfoData: LiveData<MeetingJoinInfo>,
    suppressedData: LiveData<Boolean>?
) : MediatorLiveData<Boolean>() {

    private var hasScreenShare = false
    private var suppressed = false

    init {
        update()
        addSource(sessionInfoData) { onMeetingInfoChanged(it) }
        suppressedData?.let { source ->
            addSource(source) { onSuppressedChanged(it) }
        }
    }

    fun onMeetingInfoChanged(sessionInfo: MeetingJoinInfo?) {
        hasScreenShare = sessionInfo?.phoneNumberFree != null || sessionInfo?.phoneNumberToll != null
        update()
    }

    private fun onSuppressedChanged(isSuppressed: Boolean) {
        suppressed = isSuppressed
        update()
    }

    private fun update() {
        value = hasScreenShare && !suppressed
    }
}
