/*
 * Sets each subscriber's videoEnabled flag to true exactly when its configKey is in the given set,
 * and to false otherwise.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

internal suspend fun observeVideoPauseState1(subscribers: List<PeerConnectionSubscriber>, videoPauseState: Set<Long>) {
    subscribers.forEach { subscriber ->
        subscriber.videoEnabled = subscriber.configKey in videoPauseState
    }
}
