/*
 * Wraps a flow of nullable flags so every collector receives them with null turned into false by
 * PrivateChatFeatureCollector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrivateChatFeatureFlow(private val upstream: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PrivateChatFeatureCollector(collector))
    }
}
