/*
 * Wraps a nullable Boolean flow so each collection skips nulls through NonNullCollector.
 */
package app.janus.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonNullFlow(private val source: Flow<Boolean?>) : Flow<Boolean> {
    override suspend fun collect(c: FlowCollector<Boolean>) {
        source.collect(NonNullCollector(c))
    }
}
