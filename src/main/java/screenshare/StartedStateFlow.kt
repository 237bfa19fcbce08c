/*
 * Acts as a cold flow that turns upstream publisher configs into their enabled flags through
 * StartedStateCollector, dropping null configs.
 */
package screenshare

import app.call.config.SourcePublisherConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StartedStateFlow(
    private val upstream: Flow<SourcePublisherConfig?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(StartedStateCollector(collector))
    }
}
