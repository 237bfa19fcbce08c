/*
 * True while either the outgoing video mute or the outgoing disabled flag is true; each source
 * triggers a recompute of both, and a null flag counts as false.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.isTrue
import livedata.TaggedObserver

class VideoOutBlockedLiveData(
    private val isVideoOutMuted: LiveData<Boolean?>,
    private val isOutgoingVideoDisabled: LiveData<Boolean?>
) : MediatorLiveData<Boolean>() {
    init {
        addSource(isVideoOutMuted, TaggedObserver(this, 27))
        addSource(isOutgoingVideoDisabled, CallbackRouter(this, 8))
    }

    private fun refresh() {
        // Assigned on every call, so observers are notified even when the result is unchanged.
        value = isVideoOutMuted.value == true ||
                isOutgoingVideoDisabled.value == true
    }

    companion object {
        fun onVideoMuteChanged(own: VideoOutBlockedLiveData) {
            own.refresh()
        }

        fun onOutgoingDisabledChanged(own: VideoOutBlockedLiveData) {
            own.refresh()
        }
    }
}
