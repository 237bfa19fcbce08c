/*
 * Holds debug overlay data. Init publishes a closed entry and, when display is enabled, attaches a
 * StatsObserver that posts formatted stats; toggleOverlay flips the open flag and posts a copy.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import analytics.MediaStats
import app.audio.AudioSettingsFormatter
import app.ui.model.DebugOverlayData
import kotlinx.coroutines.CoroutineScope

class OverlayToggleMediator(
    formatter: AudioSettingsFormatter,
    viewModelScope: CoroutineScope,
    shouldDisplayOverlay: Boolean,
    stats: LiveData<MediaStats>
) : MediatorLiveData<DebugOverlayData>() {

    var overlayVisible = false
        private set

    init {
        if (shouldDisplayOverlay) {
            value = DebugOverlayData(true, overlayVisible, null)
            addSource(stats, StatsObserver(viewModelScope, this, formatter))
        } else {
            value = DebugOverlayData(false, overlayVisible, null)
        }
    }

    fun toggleOverlay() {
        overlayVisible = !overlayVisible
        // postValue delivers later on the main thread, and the copy is taken from the value
        // present at call time.
        postValue(value?.copyWithOpened(overlayVisible))
    }
}
