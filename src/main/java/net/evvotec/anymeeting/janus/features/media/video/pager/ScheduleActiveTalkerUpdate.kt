package net.evvotec.anymeeting.janus.features.media.video.pager

import kotlinx.coroutines.delay

/**
 * Schedules the actual active talker update after the remaining time
 * of the 2-second window has elapsed.
 */
internal suspend fun scheduleActiveTalkerUpdate(
    elapsed: Long,
    manager: ActiveTalkerVideoManager
) {
    // Elapsed 500 waits 1500; negative elapsed still waits at most 2000, and elapsed past 2000
    // gives a non-positive delay, which returns immediately.
    val waitTime = minOf(2000L, 2000L - elapsed)
    delay(waitTime)
    updateActiveTalker(manager)
}
