/*
 * Decides whether the page indicator is shown and hides it again by itself after five seconds in
 * full screen. Every source emission and showIndicator go through updateVisibility. Blocked,
 * annotation and explicit calls force the indicator shown, while other changes let it hide at once
 * where auto-hide applies. Each call cancels the pending hide job, so any new emission restarts
 * the timer.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.livedata3.distinctUntilChanged
import app.livedata3.isTrue
import app.livedata3.setIfChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PagingIndicatorMediator(
    private val scope: CoroutineScope,
    private val connectingVisible: LiveData<Boolean>,
    private val fullScreen: LiveData<Boolean>,
    private val blocked: LiveData<Boolean>,
    private val pageCount: MutableLiveData<Int>,
    private val annotationAvailable: LiveData<Boolean>
) : MediatorLiveData<Boolean>() {

    private var pagingJob: Job? = null

    init {
        value = false
        addSource(connectingVisible) { onConnectingChanged() }
        addSource(fullScreen.distinctUntilChanged()) { onFullScreenChanged() }
        addSource(blocked.distinctUntilChanged()) { onBlockedChanged() }
        addSource(pageCount.distinctUntilChanged()) { onPageCountChanged() }
        addSource(annotationAvailable.distinctUntilChanged()) { onAnnotationChanged() }
    }

    private fun onConnectingChanged() {
        updateVisibility(false)
    }

    private fun onFullScreenChanged() {
        updateVisibility(false)
    }

    fun onBlockedChanged() {
        updateVisibility(true)
    }

    private fun onPageCountChanged() {
        updateVisibility(false)
    }

    private fun onAnnotationChanged() {
        updateVisibility(true)
    }

    fun showIndicator() {
        updateVisibility(true)
    }

    private fun updateVisibility(forceShownIfAllowed: Boolean) {
        // Example: with three pages, full screen, not blocked and nothing connecting or
        // annotating, a page-count change hides the indicator, while showIndicator shows it and
        // starts the five-second timer.
        if (isIndicatorSuppressed() || (!forceShownIfAllowed && canAutoHide())) {
            setIfChanged(false)
        } else {
            setIfChanged(true)
        }
        pagingJob?.cancel()
        // Hide the visible indicator again after a delay
        if (this.isTrue() && canAutoHide()) {
            pagingJob = scope.launch {
                delay(5000L)
                // Rechecked after the delay, since full screen, blocking or suppression may have
                // changed in the meantime.
                if (canAutoHide()) {
                    setIfChanged(false)
                }
            }
        }
    }

    private fun canAutoHide(): Boolean =
        fullScreen.isTrue() && !isIndicatorSuppressed() && !blocked.isTrue()

    private fun isIndicatorSuppressed(): Boolean =
        (pageCount.value ?: 1) <= 1 || connectingVisible.isTrue() || annotationAvailable.isTrue()
}
