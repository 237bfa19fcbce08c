/*
 * Handles one slow-link event for a stream. If the stream is tracked and every tracked count is
 * already 4, it signals the manager's config event sink. Otherwise it raises this stream's count
 * by one, capped at 4. Each run then waits one second.
 */
package video.config

import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

class SlowLinkHandler2(
    private val manager: VideoSubscriberConfigManager,
    private val streamId: Long
) {
    suspend fun run() {
        val currentCount = manager.attendeeVideoCounts.value
        // Every tracked stream has already reached the highest count
        val allMaxStreams = currentCount.containsKey(streamId) &&
                currentCount.all { it.value == 4 }
        if (allMaxStreams) {
            manager.getConfigEventsSink().emit(Unit)
        } else {
            manager.attendeeVideoCounts.update {
                it.toMutableMap().apply {
                    put(
                        streamId,
                        min((it[streamId] ?: 0) + 1, 4)
                    )
                }
            }
        }
        // Runs after either branch.
        delay(1000L)
    }
}
