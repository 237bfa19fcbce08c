/*
 * Forwards only non-null values to the downstream collector and drops every null without emitting
 * anything.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.FlowCollector

class EnabledFilterCollector<T : Any>(private val downstream: FlowCollector<T>) :
    FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (value != null) {
            downstream.emit(value as T)
        }
    }
}
