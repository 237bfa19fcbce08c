/*
 * Turns the session, screen-share state and user id into a cold flow of (turnOn, userUID) pairs,
 * and updates the manager's publisher with the given capturer for each pair.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import capture.Capturer

private class ObservePublisherConnection4(
    private val manager: ScreenShareOutManager
) : (Capturer) -> Flow<Pair<Boolean, String?>> {

    override operator fun invoke(capturer: Capturer): Flow<Pair<Boolean, String?>> {
        // Emits only after all three sources have emitted once; for example, a started session
        // with a null screen-share state gives (false, uid).
        return combine(
            manager.sessionStarted,
            manager.screenShareState,
            manager.socketConnection.observeUserUid()
        ) { keepOn, screenShareState, userUID ->
            (keepOn && screenShareState != null && screenShareState.isEnabled()) to userUID
        }.onEach { (turnOn, userUID) ->
            manager.updatePublisher(turnOn, capturer, userUID)
        }
    }
}
