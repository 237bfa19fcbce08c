/*
 * Adjusts the requested video mode to the downlink bandwidth limit and to whether this participant
 * is the active talker.
 */
package media

import app.call.config.VideoMode
import app.call.media.BandwidthLimitMode

internal class VideoModeMapper {
    operator fun invoke(
        downLink: BandwidthLimitMode,
        mode: VideoMode,
        isActiveTalker: Boolean,
    ): VideoMode {
        // With no limit, or a DRIVING or NO_VIDEO mode, the mode passes through unchanged; for
        // example, NONE with any mode returns that mode.
        if (downLink == BandwidthLimitMode.NONE ||
            mode == VideoMode.DRIVING ||
            mode == VideoMode.NO_VIDEO
        ) {
            return mode
        }
        if (downLink == BandwidthLimitMode.ACTIVE_TALKER) {
            return VideoMode.ACTIVE_TALKER
        }
        // Under any other limit, only the active talker keeps video; isActiveTalker=false gives
        // NO_VIDEO.
        return if (isActiveTalker) {
            VideoMode.ACTIVE_TALKER
        } else {
            VideoMode.NO_VIDEO
        }
    }
}
