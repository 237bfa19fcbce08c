/*
 * Posts a Boolean event that is true when the threshold is at most 20 and video is not disabled.
 * It is evaluated only while incoming video, outgoing video or screen share is active. Each
 * callback caches its flag and calls updateValue, and setThreshold feeds the same path.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.Event
import app.livedata3.postEvent
import app.meeting2.VideoData

class VideoQualityMediator(
    videoInData: LiveData<Collection<VideoData>>,
    videoOutData: LiveData<VideoData>,
    isVideoDisabled: LiveData<Boolean>,
    hasEnabledScreenShare: LiveData<Boolean>
) : MediatorLiveData<Event<Boolean>>() {
    /**
     * Starts at 100, so the event stays false until setThreshold lowers the threshold to 20 or
     * below.
     */
    private var threshold = 100.0f
    private var videoDisabled = false
    private var videoInActive = false
    private var videoOutActive = false
    private var screenShareEnabled = false

    init {
        updateValue()
        addSource(videoInData) { onVideoInChanged(it) }
        addSource(videoOutData) { onVideoOutChanged(it) }
        addSource(isVideoDisabled) { onVideoDisabledChanged(it) }
        addSource(hasEnabledScreenShare) { onScreenShareChanged(it) }
    }

    fun onScreenShareChanged(enabled: Boolean) {
        screenShareEnabled = enabled
        updateValue()
    }

    fun onVideoDisabledChanged(isDisabled: Boolean) {
        videoDisabled = isDisabled
        updateValue()
    }

    fun onVideoInChanged(videoData: Collection<VideoData>) {
        videoInActive = videoData.any { it.isEnabled }
        updateValue()
    }

    fun onVideoOutChanged(videoData: VideoData?) {
        videoOutActive = videoData != null
        updateValue()
    }

    fun setThreshold(value: Float) {
        threshold = value
        updateValue()
    }

    private fun updateValue() {
        if (videoInActive || videoOutActive || screenShareEnabled) {
            val isActivity = threshold <= 20.0f && !videoDisabled
            // Posts only when the result differs from the current content, and a missing value
            // counts as different. For example, threshold 15 with one enabled incoming stream
            // posts true; while nothing is active, the last event stays.
            if ((value?.peekContent() != isActivity)) {
                postEvent(isActivity)
            }
        }
    }
}
