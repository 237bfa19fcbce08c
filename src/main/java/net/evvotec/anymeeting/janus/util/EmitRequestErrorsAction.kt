/*
 * Error handler that logs the throwable as a warning and emits it to the collector as a
 * RequestError, turning a failure into a value.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.logger.AppLogger

internal class EmitRequestErrorsAction(
    private val logger: AppLogger?,
    private val collector: FlowCollector<RequestError>,
    private val type: RequestError.Type,
) : suspend (FlowCollector<Throwable>, Throwable) -> Unit {
    override suspend operator fun invoke(flow: FlowCollector<Throwable>, cause: Throwable) {
        logger?.w(null, cause)
        // A cause that already is a RequestError passes through unchanged; any other cause is
        // wrapped with the configured type.
        if (cause is RequestError) {
            collector.emit(cause)
        } else {
            collector.emit(RequestError(type, cause))
        }
    }
}
