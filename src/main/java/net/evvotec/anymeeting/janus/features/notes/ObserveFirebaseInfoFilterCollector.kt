/*
 * Drops every false value and forwards each true value unchanged, so downstream sees only true
 * emissions.
 */
package net.evvotec.anymeeting.janus.features.notes

import kotlinx.coroutines.flow.FlowCollector

class ObserveFirebaseInfoFilterCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            downstream.emit(value)
        }
    }
}
