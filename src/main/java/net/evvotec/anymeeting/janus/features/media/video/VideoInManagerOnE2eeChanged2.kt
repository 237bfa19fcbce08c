/*
 * Forwards each E2eeState's isEnabled() result to the downstream collector, one emission per
 * incoming state, in arrival order.
 */
package net.evvotec.anymeeting.janus.features.media.video

import e2ee.E2eeState
import kotlinx.coroutines.flow.FlowCollector

class VideoInManagerOnE2eeChanged2(private val getE2eeKey: FlowCollector<Boolean?>) : FlowCollector<E2eeState> {
    override suspend fun emit(value: E2eeState) {
        val p = value
        getE2eeKey.emit(p.isEnabled())
    }
}
