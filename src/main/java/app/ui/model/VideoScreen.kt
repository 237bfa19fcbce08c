package app.ui.model

import video.VideoMode

/**
 * page, screenId and videoMode stay null unless the screen kind needs them.
 */
data class VideoScreen(
    val screen: ScreenKind,
    val page: Int? = null,
    val screenId: Long? = null,
    val videoMode: VideoMode? = null,
)
