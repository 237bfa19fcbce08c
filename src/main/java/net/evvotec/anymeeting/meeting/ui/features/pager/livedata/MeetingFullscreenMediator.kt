/*
 * Decides when the meeting overlay is hidden, emitting true for full-screen. Any source change
 * runs updateFullscreenState, which forces false when something blocks full-screen and then
 * restarts the timer. The timer switches to true after five seconds through setFullscreen(true,
 * false). It starts only while the value is false, full-screen is requested and allowed, and a
 * pinned video or shared screen is visible. setFullscreen also handles manual toggles and logs
 * analytics. The pending job and the request flag are shared state, and the timer runs in
 * viewModelScope.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.setDistinctValue
import net.evvotec.logger.Analytics

/**
 * LiveData that manages the full-screen state.
 * It is switched to true after a delay, depending on the state of its sources.
 */
internal class MeetingFullscreenMediator(
    private val viewModelScope: CoroutineScope,
    private val connectingVisibility: LiveData<Boolean>,
    private val isPinned: LiveData<Boolean>,
    private val isScreenSharing: LiveData<Boolean>,
    private val videoCount: LiveData<Int>,
    private val screenShareCount: LiveData<Int>,
    private val isVideoDisabled: LiveData<Boolean>,
    private val isScreenShareDisabled: LiveData<Boolean>,
    private val drawOnCanvas: MutableLiveData<Boolean>,
    private val drawAvailable: MutableLiveData<Boolean>,
    private val isSpotlighted: LiveData<Boolean>,
    private val isOnHold: LiveData<Boolean>,
) : MediatorLiveData<Boolean>() {

    private companion object {
        const val FULLSCREEN_DELAY_MS = 5000L
    }

    /**
     * Job that is used to update this mediator state to true using delay.
     */
    private var fullscreenTimerJob: Job? = null

    /**
     * While false, the timer that enables full-screen is not started.
     */
    private var isFullscreenRequested = true

    /**
     * Checks if full-screen can be enabled with the current state of the sources.
     */
    private fun canEnterFullscreen(): Boolean {
        // A spotlight overrides canvas drawing, so drawOnCanvas true with isSpotlighted true still
        // allows full-screen. A true drawAvailable, connecting state or hold always blocks it.
        return !connectingVisibility.getBooleanOrFalse()
                && (!drawOnCanvas.getBooleanOrFalse() || isSpotlighted.getBooleanOrFalse())
                && !drawAvailable.getBooleanOrFalse()
                && !isOnHold.getBooleanOrFalse()
    }

    private fun updateFullscreenState() {
        // Only leaves full-screen here; entering happens solely through setFullscreen.
        if (this@MeetingFullscreenMediator.getBooleanOrFalse()
            && !canEnterFullscreen()
        ) {
            this@MeetingFullscreenMediator.setDistinctValue(false)
        }

        updateFullscreenTimer()
    }

    fun setFullscreen(fullscreen: Boolean, isManual: Boolean) {
        // A manual request is refused when full-screen is blocked, so the value becomes false.
        val canRun = fullscreen && canEnterFullscreen()

        if (canRun) {
            Analytics.logEvent("Mobile App - Meeting - Hide Overlay") {
                putString("auto", (!isManual).toString())
            }
        } else {
            // Only manual exits are logged; automatic exits are not.
            if (!fullscreen && isManual)
                Analytics.logEvent("Mobile App - Meeting - Show Overlay")
        }

        this.setDistinctValue(canRun)

        updateFullscreenTimer()
    }

    fun setFullscreenRequested(requested: Boolean) {
        // Setting false stops new timers but keeps a full-screen state that is already active.
        isFullscreenRequested = requested
        updateFullscreenState()
    }

    fun updateFullscreenTimer() {
        // Cancelling first keeps one pending job, so each source change restarts the full
        // five-second countdown.
        fullscreenTimerJob?.cancel()

        if (!this.getBooleanOrFalse() && isFullscreenRequested) {
            // Example: pinned with video enabled and videoCount 2, no screen share, gives
            // visibleCount 2 and starts the timer. Unpinned and not sharing gives 0, so no timer
            // starts.
            val shouldRun = canEnterFullscreen() && run {
                var visibleCount = 0
                if (isPinned.getBooleanOrFalse() && !isVideoDisabled.getBooleanOrFalse())
                    visibleCount += videoCount.value ?: 0
                if (isScreenSharing.value == true && !isScreenShareDisabled.getBooleanOrFalse())
                    visibleCount += screenShareCount.value ?: 0
                visibleCount > 0
            }
            if (shouldRun) {
                fullscreenTimerJob = viewModelScope.launch {
                    delay(FULLSCREEN_DELAY_MS)
                    // isManual false makes the analytics event record auto as true.
                    setFullscreen(true, false)
                }
            }
        }
    }

    init {
        // Starts false so the reads in canEnterFullscreen and updateFullscreenTimer see a defined
        // value before any source emits.
        this.value = false

        // MediatorLiveData observes sources only while it has active observers, so these updates
        // run only then.
        this.addSource(connectingVisibility) { updateFullscreenState() }

        this.addSource(screenShareCount) { updateFullscreenState() }
        this.addSource(videoCount) { updateFullscreenState() }

        this.addSource(isPinned) { updateFullscreenState() }
        this.addSource(isScreenSharing) { updateFullscreenState() }
        this.addSource(isVideoDisabled) { updateFullscreenState() }
        this.addSource(isScreenShareDisabled) { updateFullscreenState() }
        this.addSource(drawOnCanvas) { updateFullscreenState() }
        this.addSource(drawAvailable) { updateFullscreenState() }
        this.addSource(isSpotlighted) { updateFullscreenState() }
        this.addSource(isOnHold) { updateFullscreenState() }
    }
}
