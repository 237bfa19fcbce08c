package app.livedata

/**
 * What the meeting toolbar shows for the video mode (VideoModeIndicatorLiveData): the mode's
 * indicator icon, and whether the new driving-mode indicator is on.
 */
data class ToolbarState(
    val indicatorImage: Int,
    val isNewDrivingModeIndicatorEnabled: Boolean
)
