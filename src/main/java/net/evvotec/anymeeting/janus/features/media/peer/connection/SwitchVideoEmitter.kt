/*
 * Forwards each emitted Unit directly to the wrapped flow collector.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector

internal class SwitchVideoEmitter(
    private val collector: FlowCollector<Unit>,
) {
    suspend fun emit(value: Unit) = collector.emit(value)
}
