/*
 * Filters an untyped flow down to its true values. Each element is cast to Boolean, false values
 * are dropped and true ones are passed downstream. A non-Boolean element makes the cast throw
 * during collect.
 */
package app.janus.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AnnotationStartFlow(
    private val source: Flow<Any>
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(AnnotationStartCollector(collector))
    }

    class AnnotationStartCollector<T>(
        private val downstream: FlowCollector<Boolean>
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            if (value as Boolean) {
                downstream.emit(value)
            }
        }
    }
}
