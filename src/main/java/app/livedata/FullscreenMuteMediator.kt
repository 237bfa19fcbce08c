/*
 * Emits true only while both the fullscreen and mute sources are true, caching the latest value of
 * each. A source that has not yet emitted counts as false.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class FullscreenMuteMediator(
        fullscreenData: LiveData<Boolean>,
        muteData: LiveData<Boolean>,
): MediatorLiveData<Boolean>() {

    private var isFullscreen = false
    private var isMuted = false

    /**
     * Also callable directly, which updates the cache and re-emits the combined value.
     */
    fun onFullscreenChanged(isFullscreen: Boolean) {
        this.isFullscreen = isFullscreen
        value = this.isFullscreen && isMuted
    }

    fun onMuteChanged(isMuted: Boolean) {
        this.isMuted = isMuted
        value = isFullscreen && this.isMuted
    }

    init {
        addSource(fullscreenData) { onFullscreenChanged(it) }
        addSource(muteData) { onMuteChanged(it) }
    }
}
