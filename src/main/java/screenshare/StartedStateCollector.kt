/*
 * Emits the enabled flag of each publisher config downstream and skips null configs instead of
 * emitting false.
 */
package screenshare

import app.call.config.SourcePublisherConfig
import kotlinx.coroutines.flow.FlowCollector

internal class StartedStateCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<SourcePublisherConfig?> {
    override suspend fun emit(value: SourcePublisherConfig?) {
        (value?.isEnabled ?: return).also {
            downstream.emit(it)
        }
    }
}
