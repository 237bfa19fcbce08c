/*
 * Reacts to each slowlink event: it makes sure the sender has an attendee job in the given scope,
 * then reports video loss for the matching video entry.
 */
package video.config

import app.janus.event.JanusEventSlowLink
import kotlinx.coroutines.CoroutineScope

internal class ObserveSlowlinkCollector(
    private val manager2: VideoSubscriberConfigManager2,
    private val timeSource: CoroutineScope
) : suspend (JanusEventSlowLink) -> Unit {
    override suspend fun invoke(config: JanusEventSlowLink) {
        val sender = config.sender
        if (sender == null) return
        // Runs even when lost is null or media is not video, so every event with a sender reaches
        // ensureAttendeeJob.
        manager2.ensureAttendeeJob(timeSource, sender)
        val lost = config.lost
        if (lost != null) {
            val media = config.media
            // Only video slowlink events are reported to the attendee
            if (media == "video") {
                val videos = manager2.videos
                val video = manager2.getByHandleId(videos, sender)
                // If no entry matches the sender, null is passed as the handle id.
                manager2.notifyAttendeeSlowlink(video?.handleId, lost)
                return
            }
        }
    }
}
