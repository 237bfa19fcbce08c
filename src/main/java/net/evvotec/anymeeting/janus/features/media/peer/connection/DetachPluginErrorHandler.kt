/*
 * Flow error handler whose body is empty, so the thrown error is dropped and nothing further is
 * emitted.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector

internal class DetachPluginErrorHandler : suspend FlowCollector<Object?>.(Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Object?>, error: Throwable) {}
}
