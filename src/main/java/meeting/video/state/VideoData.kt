/*
 * Holds one video tile's display state: attendee identity, feed session, connection and switching
 * flags, frame size and camera facing.
 */
package meeting.video.state

import android.util.Size
import app.media.projection.CaptureSession

data class VideoData(
    val id: Long,
    val attendeeName: String,
    val avatarUrl: String,
    val isOutgoing: Boolean,
    val videoSync: CaptureSession?,
    val isConnected: Boolean,
    val isFeedSwitching: Boolean,
    val frameSize: Size?,
    val isFrontFacing: Boolean?
)
