/*
 * Passes video slowlink events to the manager. Events without a handleId or uplink value, or not
 * for video, are dropped.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import events.SlowlinkEvent

internal class SlowlinkNotifier(private val manager: VideoSubscriberConfigManager) :
    suspend (SlowlinkEvent) -> Unit {
    override suspend fun invoke(event: SlowlinkEvent) {
        val handleId = event.handleId ?: return
        val uplink = event.uplink ?: return
        if (event.media != "video") return
        // With no matching entry, videoId is null and a null attendeeId is passed on.
        val videoId = manager.getByHandleId(manager.videoInfoList, handleId)
        manager.invokeNotifyAttendeeSlowlink(videoId?.attendeeId, uplink)
    }
}
