/*
 * Wraps a nullable Boolean flow so that collectors see only non-null values, filtered through
 * EnabledFilterCollector.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnabledFilterFlow(private val upstream: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(EnabledFilterCollector(collector))
    }
}
