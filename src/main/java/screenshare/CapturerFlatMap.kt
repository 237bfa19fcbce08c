/*
 * Yields the capturer's video sync flow, or one null when absent.
 */
package screenshare

import kotlinx.coroutines.flow.flowOf
import rtc.media.CaptureManager

class CapturerFlatMap {
    fun map(capturer: CaptureManager?) = capturer?.videoSyncFlow ?: flowOf(null)
}
