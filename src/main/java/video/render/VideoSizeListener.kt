/*
 * A single callback receives each new grid cell size as an android Size.
 */
package video.render

import android.util.Size

/**
 * Hears the video grid's cell size: the largest size one incoming video is shown at.
 */
interface VideoSizeListener {
    fun onCellSizeChanged(size: Size)
}
