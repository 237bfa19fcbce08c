/*
 * Forwards the publisher's retryCount2 values into the collector, suspending until that flow
 * completes.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher

// Without a publisher a single null is emitted.
internal suspend inline fun FlowCollector<Any?>.emitRetryCount(publisher: PeerConnectionPublisher?) {
    // A null publisher still produces exactly one emission.
    emitAll(publisher?.retryCount2 ?: flowOf(null))
}
