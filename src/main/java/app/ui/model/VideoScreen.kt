/*
 * Describes a ScreenKind plus optional page, screenId and videoMode, all defaulting to null.
 */
package app.ui.model

import net.evvotec.anymeeting.janus.data.model.pager.VideoMode

data class VideoScreen(
    val screen: ScreenKind,
    val page: Int? = null,
    val screenId: Long? = null,
    val videoMode: VideoMode? = null,
)
