/*
 * Runs as a delayed coroutine action that applies the visibility captured at construction to both
 * remote and local video pausing.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason

// Pauses video while the meeting is not visible, after the given delay
class OnMeetingVisibleAction(private val delayMillis: Long, private val repository: MeetingRepository, private val isVisible: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during this delay, neither pause state is changed.
        delay(delayMillis)
        repository.setRemoteVideoPaused(!isVisible, PauseReason.APP_VISIBILITY)
        repository.setLocalVideoPaused(!isVisible, PauseReason.APP_VISIBILITY)
    }

}
