/*
 * Combines the video mode and the driving-mode flag into one ToolbarState. The icon follows the
 * mode, and a flag says whether to show the new driving indicator. A change in either source
 * recomputes the whole state.
 */
package video

import app.livedata.ToolbarState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.isTrue
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import app.api.RemoteConfigManager
import net.serverdata.newmeeting.R

class VideoModeIndicatorLiveData(
    private val videoMode: LiveData<VideoMode>,
    private val drivingModeEnabled: LiveData<Boolean>
) : MediatorLiveData<ToolbarState>() {

    /**
     * Computing once before adding the sources gives the state a value before either source emits.
     */
    init {
        updateIndicator()
        addSource(videoMode) { updateIndicator() }
        addSource(drivingModeEnabled) { updateIndicator() }
    }

    fun updateIndicator() {
        // A null mode, or any mode not listed here, shows the grid icon.
        val indicatorImage = when (videoMode.value) {
            VideoMode.ACTIVE_TALKER -> R.drawable.ic_mode_active_talker
            VideoMode.NO_VIDEO -> R.drawable.ic_mode_no_video
            VideoMode.DRIVING -> R.drawable.ic_mode_driving_mode
            else -> R.drawable.ic_mode_video_grid
        }
        // The flag is off whenever driving mode is enabled, whatever the remote setting. When
        // driving mode is off, the flag follows the remote setting.
        val isNewDrivingModeIndicatorEnabled =
            !drivingModeEnabled.isTrue() &&
                    RemoteConfigManager.getBoolean("isNewDrivingModeIndicatorEnabled")

        value = ToolbarState(indicatorImage, isNewDrivingModeIndicatorEnabled)
    }
}
