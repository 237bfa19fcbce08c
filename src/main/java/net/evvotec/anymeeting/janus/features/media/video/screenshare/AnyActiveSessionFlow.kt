package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import sharing.ActiveSessionRecord

/**
 * Maps each list of session records to a boolean indicating whether any of them is active.
 */
class AnyActiveSessionFlow(
    private val upstream: Flow<List<ActiveSessionRecord>>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits one boolean per upstream list, including repeats of the same value.
        upstream.collect(Collector(collector))
    }

    private class Collector(
        private val collector: FlowCollector<Boolean>
    ) : FlowCollector<List<ActiveSessionRecord>> {

        override suspend fun emit(value: List<ActiveSessionRecord>) {
            // An empty list yields false; the search stops at the first active record.
            val anyActiveSession = value.find { it.isActive() } != null
            collector.emit(anyActiveSession)
        }
    }
}
