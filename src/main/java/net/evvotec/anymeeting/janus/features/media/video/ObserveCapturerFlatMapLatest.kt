/*
 * Relays a renderer's capture flow into this collector; with no renderer nothing is emitted and it
 * returns at once.
 */
package net.evvotec.anymeeting.janus.features.media.video

import capture.VideoRenderer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

internal suspend fun FlowCollector<Any?>.observeCapturerFlatMapLatest(renderer: VideoRenderer?) {
    emitAll(renderer?.captureFlow() ?: emptyFlow())
}
