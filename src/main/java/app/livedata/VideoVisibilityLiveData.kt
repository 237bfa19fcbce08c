/*
 * Turns four video inputs into a View visibility constant: GONE while there is no video state,
 * video is muted or disabled, or the optional screen-share flag is true; INVISIBLE while the feed
 * is switching; VISIBLE otherwise. Every source, however it is observed, leads to the same
 * refresh, so which companion handler a source calls does not change the result.
 */
package app.livedata

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.isTrue
import meeting.video.state.VideoData

class VideoVisibilityLiveData :
    MediatorLiveData<Int> {
    private val meetingState: LiveData<VideoData?>
    private val videoMuted: LiveData<Boolean?>
    private val videoDisabled: LiveData<Boolean?>
    private val screenShared: LiveData<Boolean?>?

    constructor(
        meetingState: LiveData<VideoData?>,
        videoMuted: LiveData<Boolean?>,
        videoDisabled: LiveData<Boolean?>,
        screenShared: LiveData<Boolean?>?
    ) : super() {
        this.meetingState = meetingState
        this.videoMuted = videoMuted
        this.videoDisabled = videoDisabled
        this.screenShared = screenShared
        addSource(meetingState) { onVideoDisabledChanged(this) }
        addSource(videoMuted, CallbackRouter(this, 9))
        addSource(videoDisabled, ObserverRouter(this, 6))
        // The screen-share source is optional; when null it is not observed and sharing never
        // blocks.
        if (screenShared != null) {
            addSource(screenShared) { onScreenSharedChanged(this) }
        }
    }

    private fun refresh() {
        val videoState = meetingState.value
        val mutedBlocked =
            videoState == null || videoMuted.value == true || videoDisabled.value == true
        val sharingBlocked = screenShared != null && screenShared.value == true

        // Hidden while blocked, kept in layout but invisible while the feed is switching.
        val hiddenVisibility: Int =
            if (mutedBlocked || sharingBlocked) View.GONE
            else if (meetingState.value?.isFeedSwitching == true) View.INVISIBLE
            else View.VISIBLE

        // Assigning only on a change keeps observers from being notified when a source update
        // leaves visibility the same; e.g. VISIBLE followed by another VISIBLE result emits
        // nothing.
        if (value == null || value != hiddenVisibility) value = hiddenVisibility
    }

    companion object {
        fun onSourceChanged(own: VideoVisibilityLiveData) {
            own.refresh()
        }

        fun onVideoMutedChanged(own: VideoVisibilityLiveData) {
            own.refresh()
        }

        fun onVideoDisabledChanged(own: VideoVisibilityLiveData) {
            own.refresh()
        }

        fun onScreenSharedChanged(own: VideoVisibilityLiveData) {
            own.refresh()
        }
    }
}
