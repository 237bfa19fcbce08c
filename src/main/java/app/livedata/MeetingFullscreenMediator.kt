/*
 * Decides whether the meeting is in fullscreen, meaning the overlay is hidden, and emits that as a
 * Boolean that starts at false. Each watched LiveData source calls refresh. refresh leaves
 * fullscreen when the allowed rule stops holding, then rearms a five-second timer. The timer runs
 * only while not in fullscreen and while some video or screen share counts toward the media total.
 * When it fires it calls updateOverlay(true, false), which enters fullscreen only if that is still
 * allowed. Callers can also call updateOverlay directly, and setFullscreenEnabled decides whether
 * the timer can start.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.isTrue
import app.livedata3.setIfChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.evvotec.logger.Analytics

class MeetingFullscreenMediator(
    private val viewModelScope: CoroutineScope,
    private val connectingVisibility: LiveData<Boolean>,
    private val sharingVisibility: LiveData<Boolean>,
    private val screenShareActive: LiveData<Boolean>,
    private val videoCount: LiveData<Int>,
    private val screenShareCount: LiveData<Int>,
    private val isVideoDisabled: LiveData<Boolean>,
    private val isScreenShareDisabled: LiveData<Boolean>,
    private val overlayVisible: MutableLiveData<Boolean>,
    private val drawAvailable: MutableLiveData<Boolean>,
    private val requestingVisible: LiveData<Boolean>,

    ) : MediatorLiveData<Boolean>() {
    private var fullscreenEnabled = true
    private var fullscreenTimerJob: Job? = null

    init {
        value = false
        addSource(connectingVisibility) { refresh() }
        addSource(sharingVisibility) { refresh() }
        addSource(screenShareActive) { refresh() }
        addSource(videoCount) { refresh() }
        addSource(screenShareCount) { refresh() }
        addSource(isVideoDisabled) { refresh() }
        addSource(isScreenShareDisabled) { refresh() }
        addSource(overlayVisible) { refresh() }
        addSource(requestingVisible) { refresh() }
        addSource(drawAvailable) { refresh() }
    }

    /**
     * Fullscreen needs no connecting view and no draw availability. It also needs either no
     * overlay or a visible request. For example, an overlay shown while requesting is visible
     * still allows it, but an overlay shown alone blocks it.
     */
    private val isFullscreenAllowed: Boolean
        get() = !isTrue(connectingVisibility) &&
                (!isTrue(overlayVisible) || isTrue(requestingVisible)) &&
                !isTrue(drawAvailable)

    private fun refresh() {
        // This only ever leaves fullscreen; entering it happens through updateOverlay.
        if (isTrue(this) && !isFullscreenAllowed) {
            setIfChanged(false)
        }
        updateFullscreenTimer()
    }

    fun updateOverlay(overlay: Boolean, auto: Boolean) {
        val fullscreen: Boolean = overlay && isFullscreenAllowed
        if (fullscreen) {
            Analytics.logEvent("Mobile App - Meeting - Hide Overlay") {
                putString("auto", (!auto).toString())
            }
        } else if (!overlay && auto) {
            Analytics.logEvent("Mobile App - Meeting - Show Overlay")
        }
        setIfChanged(fullscreen)
        updateFullscreenTimer()
    }

    fun setFullscreenEnabled(enabled: Boolean) {
        fullscreenEnabled = enabled
        refresh()
    }

    fun updateFullscreenTimer() {
        // Any earlier countdown is cancelled first, so each change restarts the full five seconds.
        fullscreenTimerJob?.cancel()

        if (isTrue(this)) return
        // For example, sharing shown with 2 videos plus an active share with 1 screen share gives
        // 3, so the timer starts; with both disabled the count stays 0 and no timer runs.
        var mediaCount = 0
        if (fullscreenEnabled && isFullscreenAllowed) {
            if (isTrue(sharingVisibility) && !isTrue(isVideoDisabled)) {
                mediaCount = videoCount.value ?: 0
            }
            if (screenShareActive.value == true && !isTrue(isScreenShareDisabled)) {
                mediaCount += screenShareCount.value ?: 0
            }
        }
        // The overlay is hidden automatically only while there is video or screen share to show
        if (mediaCount <= 0) return

        fullscreenTimerJob = viewModelScope.launch {
            delay(5_000)

            updateOverlay(true, false)
        }
    }
}
