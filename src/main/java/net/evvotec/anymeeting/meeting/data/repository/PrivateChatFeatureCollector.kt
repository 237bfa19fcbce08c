/*
 * Forwards a nullable flag downstream with null treated as false, so collectors always get a
 * definite Boolean.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector

class PrivateChatFeatureCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        val boolean = value ?: false
        downstream.emit(boolean)
    }
}
