/*
 * Builds the flow that drives publisher updates for one capturer. It combines three manager
 * states, drops undecided nulls and applies each remaining flag as a side effect.
 */
package app.janus.flow

import video.VideoOutManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import rtc.media.CaptureManager

class PublisherFlowFactory(private val manager: VideoOutManager) {
    operator fun invoke(capturer: CaptureManager): Flow<Boolean> {
        val sipState = manager.audioState
        val micMuteState = manager.cameraWithPause
        val e2eeState = manager.e2eeState

        // combine emits nothing until all three flows have produced a value, then emits on every
        // later change.
        val v =combine(sipState, micMuteState, e2eeState, PublisherEnabledAdapter(manager)::invoke)
        val v2= NonNullFlow(v)
        val v3= PublisherConnectionCollector(manager,capturer)
       return  v2.onEach(v3::invoke)
    }
}
