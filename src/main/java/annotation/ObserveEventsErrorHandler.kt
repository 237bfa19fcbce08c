package annotation

import annotation2.AnnotationSuspendState
import kotlinx.coroutines.flow.FlowCollector

class ObserveEventsErrorHandler {
    // Swallows the error so the event flow just completes.
    suspend fun handle(
        collector: FlowCollector<AnnotationSuspendState>,
        cause: Throwable,
    ) = Unit
}
