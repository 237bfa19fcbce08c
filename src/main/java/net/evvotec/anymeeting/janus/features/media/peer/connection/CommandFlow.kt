/*
 * Turns each upstream value into a Job through a suspending transform and emits the resulting
 * Jobs.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CommandFlow(
    private val upstream: Flow<Any?>,
    private val transform: suspend (value: Any?) -> Job?,
) : Flow<Job> {
    override suspend fun collect(collector: FlowCollector<Job>) {
        // A null result drops that value, and nothing runs until this flow is collected.
        upstream.collect { value ->
            transform(value)?.let { collector.emit(it) }
        }
    }
}
