/*
 * A cold Boolean flow: each collect call collects the E2EE state source again, through a new
 * MappingCollector.
 */
package app.janus.flow

import app.call.media.E2eeState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappingFlow(private val source: Flow<E2eeState>) : Flow<Boolean> {
    override suspend fun collect(c: FlowCollector<Boolean>) {
        val res=  MappingCollector(c)
        source.collect(res)
    }
}
