/*
 * Wraps a value-to-flow transform as an emit extension for collectors.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

class LaunchNotNullFlatMapLatest<T, R>(
    private val transform: (value: T) -> Flow<R>
) {
    suspend fun FlowCollector<R>.emitLatest(value: T?) {
        // A null value emits nothing; otherwise every item of the transformed flow is emitted
        // before returning.
        emitAll(value?.let { transform(it) } ?: emptyFlow())
    }
}
