/*
 * Passes only true values from an upstream Boolean flow, by wrapping each downstream collector in
 * the filtering collector.
 */
package net.evvotec.anymeeting.janus.features.notes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveFirebaseInfoFilter(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ObserveFirebaseInfoFilterCollector(collector))
    }
}
