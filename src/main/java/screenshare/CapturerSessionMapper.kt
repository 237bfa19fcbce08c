/*
 * Derives a publish flag from session start and share result, pushing each to updateSharingState.
 */
package screenshare

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import rtc.media.CaptureManager

class CapturerSessionMapper(private val outManager: ScreenShareOutManager) {

    /**
     * Lazy: the update runs only when the returned flow is collected.
     */
    fun map(capturer: CaptureManager) =
        outManager.sessionStarted
            .combine(outManager.shareResult) { started, config ->
                PublisherEnabledMapper(outManager).map(started, config)
            }
            .onEach { PublisherEnabledCollector(outManager, capturer).collect(it) }
}
