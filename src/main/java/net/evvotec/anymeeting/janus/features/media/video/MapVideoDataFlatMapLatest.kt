/*
 * Relays every record from a renderer's record flow into this collector; without a renderer it
 * emits a single null instead.
 */
package net.evvotec.anymeeting.janus.features.media.video

import capture.VideoRenderer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import media.ActiveSessionRecord

internal suspend fun FlowCollector<ActiveSessionRecord?>.mapVideoDataFlatMapLatest(renderer: VideoRenderer?) {
    emitAll(renderer?.recordFlow() ?: flowOf(null))
}
