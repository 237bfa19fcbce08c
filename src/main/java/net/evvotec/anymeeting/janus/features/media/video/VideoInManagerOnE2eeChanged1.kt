/*
 * Maps each E2eeState from the source flow to its isEnabled() value by collecting it through
 * VideoInManagerOnE2eeChanged2; every collect re-collects the source.
 */
package net.evvotec.anymeeting.janus.features.media.video

import e2ee.E2eeState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VideoInManagerOnE2eeChanged1(private val it: Flow<E2eeState>) :
    Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        it.collect(VideoInManagerOnE2eeChanged2(collector))
    }
}
