/*
 * Caches three flags fed by three observer types and emits true only while all three are false,
 * e.g. fullscreen false, video visible false and sharing true give false.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.setIfChanged
import livedata.TaggedObserver

class FullscreenStateLiveData(
    fullscreen: LiveData<Boolean?>,
    videoVisible: LiveData<Boolean?>,
    sharing: LiveData<Boolean?>
) : MediatorLiveData<Boolean?>() {
    /**
     * Flags start false, so before a source emits it counts as off.
     */
    private var isLandscape = false
    private var isVideoVisible = false
    private var isSharing = false

    init {
        addSource(fullscreen, CallbackRouter(this, 1))
        addSource(videoVisible, ObserverRouter(this, 2))
        addSource(sharing, TaggedObserver(this, 24))
    }

    private fun update() {
        // Each handler sets one flag, then recomputes from all three cached flags instead of
        // reading the sources.
        setIfChanged(!isLandscape && !isVideoVisible && !isSharing)
    }

    companion object {
        fun onVideoFlagChanged(own: FullscreenStateLiveData, isVisible: Boolean) {
            own.isVideoVisible = isVisible
            own.update()
        }

        fun onFullscreenChanged(own: FullscreenStateLiveData, isFullscreen: Boolean) {
            own.isLandscape = isFullscreen
            own.update()
        }

        fun onSharingFlagChanged(own: FullscreenStateLiveData, isSharing: Boolean) {
            own.isSharing = isSharing
            own.update()
        }
    }
}
